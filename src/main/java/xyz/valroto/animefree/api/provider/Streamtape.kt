/*
 * Resolves a Streamtape page by rebuilding the address its script writes into robotlink: a quoted
 * prefix plus a token string cut with substring.
 */
package xyz.valroto.animefree.api.provider

import unnamed.LinkCallback

object Streamtape {

    fun parseLinks(link: String, label: String, referer: String, isAlternate: Boolean, callback: LinkCallback) {
        EmbedPages.load(callback) {
            // The page writes the video address into "robotlink": a literal plus part of a token string
            val match = Regex("""robotlink'\)\.innerHTML\s*=\s*['"]([^'"]+)['"]\s*\+\s*\(?['"]([^'"]+)['"]\)?\.substring\((\d+)\)""")
                .find(EmbedPages.page(link, referer)) ?: return@load emptyList()
            // A prefix starting with // gets https: in front, and a skip of 3 on token "xyzabc"
            // appends "abc".
            val (start, token, skip) = match.destructured
            val url = (if (start.startsWith("//")) "https:$start" else start) + token.substring(skip.toInt())
            listOf(EmbedPages.linkPlay(url, label, 0, link, isAlternate))
        }
    }

}
