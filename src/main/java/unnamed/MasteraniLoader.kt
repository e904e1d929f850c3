/*
 * Scrapes the MASTERANI source through HtmlSiteLoader, reusing the FILM page selectors.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class MasteraniLoader : HtmlSiteLoader(SiteShape.FILM) {
    override fun getSource() = AnimeSource.MASTERANI
}
