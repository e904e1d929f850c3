/*
 * Resolves a Fembed video by POSTing an empty JSON object to the link with /v/ swapped for
 * /api/source/, passed through AppConfig.serverUrl, and turns the data array into links.
 */
package xyz.valroto.animefree.api.provider

import org.json.JSONObject
import unnamed.LinkCallback
import xyz.valroto.animefree.utils.AppConfig

object Fembed {

    fun parseLinks(link: String, label: String, isAlternate: Boolean, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The player of /v/<id> posts to /api/source/<id>: {"success":true,"data":[{"file","label"}]}
            val json = JSONObject(EmbedPages.post(AppConfig.serverUrl(link.replace("/v/", "/api/source/")), "{}", link))
            EmbedPages.toLinks(EmbedPages.sources(json.optJSONArray("data")), link, label, isAlternate)
        }
    }

}
