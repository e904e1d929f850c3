/*
 * Turns a YouTube embed link into playable links. It fetches the matching watch page, cuts the
 * JSON player response out of its script, and passes every format that has a direct url to the
 * callback through EmbedPages.load.
 */
package unnamed

import android.content.Context
import org.json.JSONObject
import xyz.valroto.animefree.api.provider.EmbedPages

object YoutubeProvider {

    fun parseLinks(context: Context, link: String, label: String, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The watch page holds the player response; only muxed formats with a plain url are playable
            val page = EmbedPages.page(link.replace("/embed/", "/watch?v="))
            // The lazy .+? stops at the first "};" that is followed by "var " or "</script>". No
            // match gives "", and so no links.
            val player = page.findGroup("ytInitialPlayerResponse\\s*=\\s*(\\{.+?\\});\\s*(?:var |</script>)")
            // Missing streamingData or formats leaves the range empty. Formats without a url field
            // are skipped, and height is 0 when absent.
            val formats = if (player.isEmpty()) null else JSONObject(player).optJSONObject("streamingData")?.optJSONArray("formats")
            (0 until (formats?.length() ?: 0)).map { formats!!.getJSONObject(it) }.filter { it.has("url") }
                .map { EmbedPages.linkPlay(it.getString("url"), label, it.optInt("height"), link) }
        }
    }

}
