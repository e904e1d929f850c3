/*
 * Resolves a Streamsb embed by requesting its sources48 JSON endpoint, with the embed as Referer
 * plus a watchsb header, and taking stream_data.file as the single source.
 */
package xyz.valroto.animefree.api.provider

import org.json.JSONObject
import unnamed.LinkCallback

object Streamsb {

    fun parseLinks(link: String, label: String, referer: String, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The player asks <host>/sources48/<hex of "||id||||streamsb">/ for the stream
            val match = Regex("/(?:e/|embed-)(\\w+)").find(link) ?: return@load emptyList()
            // Each byte is written as two lowercase hex digits, e.g. "ab" gives "6162".
            val hex = "||${match.groupValues[1]}||||streamsb".toByteArray().joinToString("") { "%02x".format(it) }
            val api = link.substring(0, match.range.first) + "/sources48/$hex/"
            val json = JSONObject(EmbedPages.page(api, link, mapOf("watchsb" to "sbstream")))
            val file = json.optJSONObject("stream_data")?.optString("file").orEmpty()
            // An empty file gives no links.
            EmbedPages.toLinks(if (file.isEmpty()) emptyMap() else mapOf(file to 0), link, label)
        }
    }

}
