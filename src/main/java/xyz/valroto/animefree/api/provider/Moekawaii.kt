/*
 * Resolves a Moekawaii player page, fetched with the given Referer and an optional Origin header.
 * A non-empty origin replaces each link's origin so playback sends the same headers.
 */
package xyz.valroto.animefree.api.provider

import unnamed.LinkCallback

object Moekawaii {

    fun parseLinks(link: String, label: String, origin: String, referer: String, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The player only answers the page it is embedded in (Referer and Origin) and streams HLS
            val page = EmbedPages.page(link, referer, if (origin.isEmpty()) emptyMap() else mapOf("Origin" to origin))
            EmbedPages.toLinks(EmbedPages.sources(page), link, label).map { it.copy(origin = origin.ifEmpty { it.origin }) }
        }
    }

}
