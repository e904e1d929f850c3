package unnamed

import xyz.valroto.animefree.api.AnimeSource

/**
 * Loader for AnimeSource.ANIWATCHER, reading its pages as a GOGO-shaped site.
 */
class AniwatcherLoader : HtmlSiteLoader(SiteShape.GOGO) {
    override fun getSource() = AnimeSource.ANIWATCHER
}
