/*
 * Resolves a Yourupload embed by handing every argument unchanged to EmbedPages.parseLinks.
 */
package xyz.valroto.animefree.api.provider

import unnamed.LinkCallback

object Yourupload {

    fun parseLinks(link: String, label: String, referer: String, isAlternate: Boolean, callback: LinkCallback) {
        EmbedPages.parseLinks(link, label, referer, isAlternate, callback)
    }

}
