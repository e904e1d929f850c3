/*
 * Resolves a Ninjastream page by reading the JSON in the player's v-bind:stream attribute and
 * building an index.m3u8 URL from its host and hash, which toLinks then expands.
 */
package xyz.valroto.animefree.api.provider

import org.json.JSONObject
import org.jsoup.parser.Parser
import unnamed.LinkCallback
import unnamed.findGroup

object Ninjastream {

    fun parseLinks(link: String, label: String, referer: String, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The player component gets the stream's host and hash: <host><hash>/index.m3u8
            val stream = EmbedPages.page(link, referer).findGroup("v-bind:stream=\"([^\"]+)")
            // A page without that attribute gives no links.
            if (stream.isEmpty()) {
                emptyList()
            } else {
                // The attribute value is HTML-escaped, so entities such as &quot; must be
                // unescaped before JSON parsing.
                val json = JSONObject(Parser.unescapeEntities(stream, true))
                EmbedPages.toLinks(mapOf(json.getString("host") + json.getString("hash") + "/index.m3u8" to 0), link, label)
            }
        }
    }

}
