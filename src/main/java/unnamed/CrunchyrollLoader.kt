/*
 * Scrapes the CRUNCHYROLL source through HtmlSiteLoader, using the FILM page selectors.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class CrunchyrollLoader : HtmlSiteLoader(SiteShape.FILM) {
    override fun getSource() = AnimeSource.CRUNCHYROLL
}
