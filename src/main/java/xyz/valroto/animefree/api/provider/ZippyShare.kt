/*
 * Resolves a ZippyShare page by running its dlbutton script in a Duktape JavaScript engine and
 * appending the computed href to the part of the link before /v/.
 */
package xyz.valroto.animefree.api.provider

import com.squareup.duktape.Duktape
import unnamed.LinkCallback
import unnamed.findGroup

object ZippyShare {

    fun parseLinks(link: String, label: String, referer: String, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The download path is computed by the page's script into the "dlbutton" href
            val script = EmbedPages.page(link, referer).findGroup("<script[^>]*>([^<]*dlbutton[^<]*)</script>")
            // A page without the script, or a script that sets no href, gives no links.
            val href = if (script.isEmpty()) "" else evaluate(script)
            if (href.isEmpty()) emptyList() else listOf(EmbedPages.linkPlay(link.substringBefore("/v/") + href, label, 0, link))
        }
    }

    /**
     * The script runs against a stub document whose getElementById always returns the same object,
     * so whatever it assigns to href is read back. The engine is closed by use even when
     * evaluation throws.
     */
    private fun evaluate(script: String): String = Duktape.create().use {
        it.evaluate("var el = {}, document = {getElementById: function() { return el }};\n$script\nel.href || ''").toString()
    }

}
