/*
 * Rewrites the link to the uptostream iframe path and parses that page with EmbedPages.parseLinks,
 * with no Referer and never as an alternate link.
 */
package xyz.valroto.animefree.api.provider

import unnamed.LinkCallback

object Uptostream {

    fun parseLinks(link: String, label: String, callback: LinkCallback) {
        // An uptobox file plays in uptostream's iframe player
        EmbedPages.parseLinks(link.replace("uptobox.com/", "uptostream.com/iframe/"), label, "", false, callback)
    }

}
