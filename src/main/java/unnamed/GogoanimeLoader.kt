/*
 * Scrapes the GOGOANIME source through HtmlSiteLoader with the GOGO page selectors.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class GogoanimeLoader : HtmlSiteLoader(SiteShape.GOGO) {
    override fun getSource() = AnimeSource.GOGOANIME
}
