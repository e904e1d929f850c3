/*
 * Resolves a Cloud9 embed link inside EmbedPages.load. It asks the stream api for the id taken
 * from the link, then turns the returned sources into labelled links.
 */
package xyz.valroto.animefree.api.provider

import org.json.JSONObject
import unnamed.LinkCallback
import unnamed.findGroup
import xyz.valroto.animefree.utils.AppConfig

object Cloud9 {

    fun parseLinks(link: String, label: String, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The player of /embed/<id> reads {"data":{"sources":[...]}} from the api host
            val id = link.findGroup("/embed/([^/?#]+)")
            // The api host goes through AppConfig.serverUrl like the sources do. A link without
            // "/embed/" gives an empty id.
            val json = JSONObject(EmbedPages.page(AppConfig.serverUrl("https://api.cloud9.to") + "/stream/$id", link))
            // A response with no data object or no sources array passes null on to
            // EmbedPages.sources.
            EmbedPages.toLinks(EmbedPages.sources(json.optJSONObject("data")?.optJSONArray("sources")), link, label)
        }
    }

}
