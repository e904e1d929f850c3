/*
 * Loader of the 9anime source, which HtmlSiteLoader scrapes with the FILM page shape.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class Site9AnimeLoader : HtmlSiteLoader(SiteShape.FILM) {
    override fun getSource() = AnimeSource.SITE_9ANIME
}
