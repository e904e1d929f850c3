/*
 * Loader of the Streamani source, scraped by HtmlSiteLoader with the GOGO page shape.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class StreamaniLoader : HtmlSiteLoader(SiteShape.GOGO) {
    override fun getSource() = AnimeSource.STREAMANI
}
