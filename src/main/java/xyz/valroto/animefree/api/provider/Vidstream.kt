/*
 * Resolves a Vidstream embed by reading media.sources from its info JSON, with the embed as
 * Referer. A reply without that array gives no links, since sources(null) sees zero items.
 */
package xyz.valroto.animefree.api.provider

import org.json.JSONObject
import unnamed.LinkCallback

object Vidstream {

    fun parseLinks(link: String, label: String, referer: String, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The player of /e/<id> reads its sources from /info/<id>
            val json = JSONObject(EmbedPages.page(link.replace("/e/", "/info/"), link))
            EmbedPages.toLinks(EmbedPages.sources(json.optJSONObject("media")?.optJSONArray("sources")), link, label)
        }
    }

}
