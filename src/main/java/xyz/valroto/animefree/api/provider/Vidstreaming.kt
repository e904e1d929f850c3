/*
 * Resolves a Vidstreaming embed via EmbedPages.parseLinks, with no Referer and never as an
 * alternate link.
 */
package xyz.valroto.animefree.api.provider

import unnamed.LinkCallback

object Vidstreaming {

    fun parseLinks(link: String, label: String, callback: LinkCallback) {
        EmbedPages.parseLinks(link, label, "", false, callback)
    }

}
