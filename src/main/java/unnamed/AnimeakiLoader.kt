/*
 * Loader for AnimeSource.ANIMEAKI, reading its pages as a FILM-shaped site.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class AnimeakiLoader : HtmlSiteLoader(SiteShape.FILM) {
    override fun getSource() = AnimeSource.ANIMEAKI
}
