/*
 * Loader for AnimeSource.ANIMEULTIMA, reading its pages as a GOGO-shaped site.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class AnimeUltimaLoader : HtmlSiteLoader(SiteShape.GOGO) {
    override fun getSource() = AnimeSource.ANIMEULTIMA
}
