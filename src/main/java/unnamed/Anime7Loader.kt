/*
 * Loader for AnimeSource.ANIME7, reading its pages as a GOGO-shaped site.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class Anime7Loader : HtmlSiteLoader(SiteShape.GOGO) {
    override fun getSource() = AnimeSource.ANIME7
}
