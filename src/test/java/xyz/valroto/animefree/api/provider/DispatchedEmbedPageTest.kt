/*
 * Parameterized over embed hosts: each row gives a path template, the expected number of links,
 * the suffix of the first link and its quality. Every template is formatted with "naruto1" for a
 * stub page holding links and with "none" for one holding none. dispatchLinks from ProviderLinks
 * drives Loader's private dispatchLink and blocks until its callback fires.
 */
package xyz.valroto.animefree.api.provider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import stubserver.StubServer
import xyz.valroto.animefree.model.LinkPlay

/** Each host's embed link, handed to Loader's dispatchLink, gives the links its stub page holds. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class DispatchedEmbedPageTest(private val path: String, private val count: Int, private val first: String, private val quality: Int) {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StubServer.start()
        }

        /**
         * Each run is named by its path template.
         */
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun hosts() = listOf(
            arrayOf("streamium.xyz/gocdn.html?v=%s", 1, "streamium.xyz/v/naruto.mp4", 720),
            arrayOf("zippyshare.com/v/%s/file.html", 1, "zippyshare.com/d/naruto/7/Naruto_01.mp4", 0),
            arrayOf("clipwatching.com/embed-%s.html", 2, "clipwatching.com/hls/360.m3u8", 360),
            arrayOf("vidlox.me/embed-%s.html", 2, "vidlox.me/hls/index.m3u8", 0),
            arrayOf("vidoza.net/embed-%s.html", 1, "vidoza.net/v/naruto.mp4", 720),
            arrayOf("videobin.co/embed-%s.html", 1, "videobin.co/v/naruto.mp4", 0),
            arrayOf("upstream.to/embed-%s.html", 2, "upstream.to/hls/360.m3u8", 360),
            arrayOf("streamlare.com/e/%s", 1, "streamlare.com/v/naruto.mp4", 720),
            arrayOf("vidnext.net/streaming.php?id=%s", 1, "vidnext.net/v/naruto.mp4", 480),
            arrayOf("ninjastream.to/watch/%s", 2, "ninjastream.to/cdn/naruto/360.m3u8", 360),
            arrayOf("vidoo.tv/e/%s", 1, "vidoo.tv/v/naruto.mp4", 1080),
            arrayOf("supervideo.tv/e/%s", 2, "supervideo.tv/hls/360.m3u8", 360),
            arrayOf("sbembed.com/embed-%s.html", 1, "sbembed.com/v/naruto.mp4", 720),
            arrayOf("cloudvideo.tv/embed-%s.html", 2, "cloudvideo.tv/hls/360.m3u8", 360),
            arrayOf("yfvf.xyz/e/%s", 2, "yfvf.xyz/v/naruto-480.mp4", 480),
            arrayOf("youtube.com/watch?v=%s", 1, "youtube.com/videoplayback?itag=18", 360),
            arrayOf("streamsb.net/e/%s.html", 2, "streamsb.net/hls/360.m3u8", 360),
            arrayOf("vidstream.pro/e/%s", 2, "vidstream.pro/hls/360.m3u8", 360),
            arrayOf("goload.pro/streaming.php?id=%s", 3, "goload.pro/hls/360.m3u8", 360)
        )
    }

    /**
     * Every dispatch carries the label "[B][host]" and a referer pointing at the stub source page.
     * The assertions below expect each result's referer to be the embed url instead.
     */
    private fun dispatch(url: String) =
        dispatchLinks(LinkPlay(url, "[B][host]", referer = StubServer.start() + "/gogoanime.film/naruto", isFromWebView = true))

    @Test
    fun embedPageGivesItsLinks() {
        // start() returns the stub's base url, and the formatted path is appended, e.g.
        // "vidoo.tv/e/naruto1".
        val embed = StubServer.start() + "/" + path.format("naruto1")
        val links = dispatch(embed)
        assertEquals(count, links.size)
        with(links[0]) {
            // The label must start with the dispatched label, so a host only appends to it.
            assertTrue(link, link.endsWith(first) && label.startsWith("[B][host]") && referer == embed)
            assertEquals(this@DispatchedEmbedPageTest.quality, this.quality)
            // isM3U8 must be true exactly when the link contains ".m3u8". For example, a link
            // ending in 360.m3u8 needs it set.
            assertEquals(link.contains(".m3u8"), isM3U8)
        }
    }

    @Test
    fun pageWithoutLinksGivesEmptyList() {
        // dispatchLinks accepts the first list the callback gets, so the empty list from a page
        // without links is what comes back.
        assertEquals(emptyList<LinkPlay>(), dispatch(StubServer.start() + "/" + path.format("none")))
    }

}
