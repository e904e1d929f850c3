/*
 * String helpers the scrapers use: pull regex matches and numbers out of page text, parse HTML
 * with Jsoup, and take a url's host or origin. When nothing matches they return a default ("" or a
 * given value) instead of throwing.
 */
package unnamed

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.net.URI

/** Group [group] of the first match of [regex], or [default] when nothing matches. */
fun String.findGroup(regex: String, group: Int = 1, default: String = ""): String {
    val match = Regex(regex).find(this) ?: return default
    // A group that is in the pattern but took no part in the match is null, so it also yields
    // default.
    return match.groups[group]?.value ?: default
}

/** The whole first match of [regex], or "". */
fun String.findFirst(regex: String): String = Regex(regex).find(this)?.value ?: ""

/** The first run of digits as an Int, or [default]. */
fun String.findInt(default: Int): Int = findFirst("\\d+").toIntOrNull() ?: default

/**
 * For example, "Episode 12" gives 12. Text with no digits, or digits too large for an Int, gives
 * 0.
 */
fun String.firstInt(): Int = findInt(0)

/** The host without "www.", e.g. "https://www.mp4upload.com/e/1" gives "mp4upload.com"; "" if none. */
fun String.hostOf(): String = try {
    // The URI constructor throws on malformed input, which is caught, and host is null for a
    // relative url. Both cases give "".
    URI(trim()).host?.removePrefix("www.") ?: ""
} catch (e: Exception) {
    ""
}

/**
 * fromHtml parses with no base url, and originOf below anchors at the start, so leading spaces
 * give "".
 */
fun String.fromHtml(): Document = Jsoup.parse(this)

/** "scheme://host[:port]", e.g. "https://a.b:8080/x/y" gives "https://a.b:8080"; "" if none. */
fun String.originOf(): String = findFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]+")
