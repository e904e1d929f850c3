/*
 * Loader of the TheWatchCartoonOnline source, scraped by HtmlSiteLoader with the WCO page shape.
 */
package unnamed

import xyz.valroto.animefree.api.AnimeSource

class TheWatchCartoonOnlineLoader : HtmlSiteLoader(SiteShape.WCO) {
    override fun getSource() = AnimeSource.THEWATCHCARTOONONLINE
}
