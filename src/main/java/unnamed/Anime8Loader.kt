/*
 * Loader for AnimeSource.ANIME8, reading its pages as a FILM-shaped site.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class Anime8Loader : HtmlSiteLoader(SiteShape.FILM) {
    override fun getSource() = AnimeSource.ANIME8
}
