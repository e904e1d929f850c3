/*
 * Loader of the Animefrenzy source, scraped by HtmlSiteLoader with the GOGO page shape.
 */
package xyz.valroto.animefree.api.animefrenzy

import unnamed.HtmlSiteLoader
import unnamed.SiteShape
import xyz.valroto.animefree.api.AnimeSource

class AnimefrenzyLoader : HtmlSiteLoader(SiteShape.GOGO) {
    override fun getSource() = AnimeSource.ANIMEFRENZY
}
