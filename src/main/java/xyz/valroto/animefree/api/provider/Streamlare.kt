/*
 * Resolves a Streamlare link by POSTing its /e/ or /v/ id as JSON to the host's stream API,
 * through AppConfig.serverUrl. Each object under result is read as a file/label entry, and the
 * label and alternate flag of play are kept.
 */
package xyz.valroto.animefree.api.provider

import org.json.JSONObject
import unnamed.LinkCallback
import unnamed.findGroup
import xyz.valroto.animefree.model.LinkPlay
import xyz.valroto.animefree.utils.AppConfig

object Streamlare {

    fun parseLinks(play: LinkPlay, callback: LinkCallback) {
        EmbedPages.load(callback) {
            val id = play.link.findGroup("/[ev]/(\\w+)")
            val body = EmbedPages.post(
                AppConfig.serverUrl("https://streamlare.com/api/video/stream/get"), "{\"id\":\"$id\"}", play.link
            )
            // A reply without result is treated as an empty object and gives no links; values
            // under result that are not objects are skipped.
            val result = JSONObject(body).optJSONObject("result") ?: JSONObject()
            val files = EmbedPages.sources(result.keys().asSequence().mapNotNull { result.optJSONObject(it) }.toList())
            EmbedPages.toLinks(files, play.link, play.label, play.isAlternate)
        }
    }

}
