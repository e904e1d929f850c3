/*
 * Pins the regex and url helpers on small inputs, mostly where nothing matches. A missing match
 * yields the given default or "", a group index selects that group, and host, origin and base url
 * are cut from whole urls.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class RegexUtilsTest {

    @Test
    fun helpersGiveTheirDefaultWhenNothingMatches() {
        val cases = listOf(
            RegexUtils.findGroup("abc", "x(\\d)") to "",
            RegexUtils.findGroup("abc", "x(\\d)", 1, "480") to "480",
            RegexUtils.findGroup("q=720p", "(\\d+)(p)", 2) to "p",
            RegexUtils.findMatch("abc", "\\d+") to "",
            RegexUtils.findMatch("abc", "\\d+", "480") to "480",
            RegexUtils.findMatch("ep 12", "\\d+", "480") to "12",
            RegexUtils.toIntOr("HD", 480).toString() to "480",
            "1080p".firstInt().toString() to "1080",
            RegexUtils.getHost("https://www.mp4upload.com/embed-1.html") to "mp4upload.com",
            "not a url".hostOf() to "",
            RegexUtils.originOf("https://a.b:8080/x/y?z") to "https://a.b:8080",
            RegexUtils.getBaseUrl("https://a.b/x/y.m3u8?t=1") to "https://a.b/x/"
        )
        // Each pair is actual then expected, and the index in the message tells which pair failed.
        cases.forEachIndexed { i, (actual, expected) -> assertEquals("case $i", expected, actual) }
    }
}
