/*
 * Recognizes peer-to-peer player hosts by a url pattern and passes their links to the generic
 * EmbedPages parser with the dub flag always false.
 */
package xyz.valroto.animefree.api

import unnamed.LinkCallback
import xyz.valroto.animefree.api.provider.EmbedPages

/** Players that stream HLS over a peer-to-peer CDN, named by their host (e.g. p2pstream.net). */
object P2p {

    private val HOST = Regex("""p2p[\w-]*\.[a-z]+/""")

    fun supports(url: String): Boolean = HOST.containsMatchIn(url)

    fun parseLinks(link: String, label: String, referer: String, callback: LinkCallback) {
        EmbedPages.parseLinks(link, label, referer, false, callback)
    }

}
