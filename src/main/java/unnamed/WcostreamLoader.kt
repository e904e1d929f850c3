/*
 * Loader of the Wcostream source, scraped by HtmlSiteLoader with the WCO page shape.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class WcostreamLoader : HtmlSiteLoader(SiteShape.WCO) {
    override fun getSource() = AnimeSource.WCOSTREAM
}
