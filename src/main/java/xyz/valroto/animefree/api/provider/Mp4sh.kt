/*
 * Resolves an Mp4sh embed through EmbedPages.parseLinks, always as a non-alternate link.
 */
package xyz.valroto.animefree.api.provider

import unnamed.LinkCallback

object Mp4sh {

    fun parseLinks(link: String, label: String, referer: String, callback: LinkCallback) {
        EmbedPages.parseLinks(link, label, referer, false, callback)
    }

}
