/*
 * Loader for AnimeSource.ANIMEDAO, reading its pages as a FILM-shaped site.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class AnimedaoLoader : HtmlSiteLoader(SiteShape.FILM) {
    override fun getSource() = AnimeSource.ANIMEDAO
}
