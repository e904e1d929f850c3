/*
 * Follows each host's embed link to the links its stub page holds, along one of two paths. Rows
 * with a source build a one-episode Anime whose episode is the stub page and run Loader.loadLinks
 * on a mobile network. Rows without one hand the url straight to dispatchLink. The episode page
 * may name several hosts, and the callback fires once per host. So the source path waits for the
 * first list whose first link matches the row's pattern. The record of dispatched urls is cleared
 * first, since Loader keeps it across calls.
 */
package xyz.valroto.animefree.api.provider

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.StubServer
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay

/**
 * Each host's embed link ends in the links its stub page holds: through Loader.loadLinks from the stub source whose
 * episode page names the host (source given), else handed to Loader's dispatchLink. [last] is a regex the first
 * link ends with.
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
class HostLinksTest(private val path: String, private val count: Int, private val last: String, private val quality: Int, private val source: AnimeSource?) {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StubServer.start()
        }

        /**
         * source defaults to null, which selects the direct dispatch path.
         */
        private fun row(path: String, count: Int, last: String, quality: Int, source: AnimeSource? = null) =
            arrayOf(path, count, last, quality, source)

        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun hosts() = listOf(
            row("gogoanime.film/naruto-episode-1", 1, "mixdrop.co/v/naruto.mp4", 0, AnimeSource.GOGOANIME),
            row("anime7.download/naruto-episode-1", 1, "dood.to/v/naruto~\\w{10}\\?token=tk4a2f&expiry=\\d+", 0, AnimeSource.ANIME7),
            row("animefrenzy.org/watch/naruto-episode-1", 1, "mp4upload.com/files/naruto.mp4", 0, AnimeSource.ANIMEFRENZY),
            row("animeaki.com/anime/naruto/ep-1", 1, "streamtape.com/get_video\\?id=naruto1&expires=1&ip=x&token=k3Rq", 0, AnimeSource.ANIMEAKI),
            row("animedao.to/anime/naruto/ep-1", 1, "yourupload.com/v/naruto.mp4", 480, AnimeSource.ANIMEDAO),
            row("anishin.xyz/embed/naruto1", 1, "anishin.xyz/v/naruto.mp4", 0),
            row("betaplayer.life/e/naruto1", 2, "betaplayer.life/v/naruto-360.mp4", 360),
            row("www.blogger.com/video.g?token=naruto1", 2, "blogger.com/videoplayback/naruto18", 360),
            row("www.dailymotion.com/embed/video/x7naruto", 1, "dailymotion.com/cdn/720.m3u8", 720),
            row("facebruek.online/v/naruto1", 1, "facebruek.online/v/naruto-720.mp4", 720),
            row("jetload.net/e/naruto1", 1, "jetload.net/v/naruto.mp4", 0),
            row("membed.net/streaming.php?id=naruto1", 2, "membed.net/hls/naruto-360.m3u8", 360),
            row("ok.ru/videoembed/1001", 2, "ok.ru/v/naruto-sd.mp4", 480),
            row("openstream.io/hls/naruto1/master.m3u8", 2, "openstream.io/hls/360.m3u8", 360),
            row("kaast1.com/pink-bird-v2/player.php?link=naruto1", 2, "kaast1.com/manifest/naruto1/360.m3u8", 360),
            row("kaast1.com/axplayer/Sapphire-Duck/player.php?data=naruto1", 1, "kaast1.com/sapphire/1080.m3u8", 1080),
            row("playdrive.xyz/e/naruto1", 1, "playdrive.xyz/v/naruto-720.mp4", 720),
            row("playtube.ws/e/naruto1", 1, "playtube.ws/hls/naruto/master.m3u8", 0),
            row("www.rovideo.net/embed/1001", 1, "rovideo.net/get_file/1/naruto.mp4/\\?br=800&rnd=\\d+", 720),
            row("https://fembed.com/v/naruto1", 2, "fembed.com/v/naruto-480.mp4", 480),
            row("yare.wtf/e/naruto1", 1, "yare.wtf/v/naruto-1080.mp4", 1080),
            row("drive.google.com/file/d/naruto1/preview", 1, "drive.google.com/videoplayback/naruto1", 0),
            row("p2pstream.net/e/naruto1", 2, "p2pstream.net/hls/360.m3u8", 360),
            row("moekawaii.moe/e/naruto1", 2, "moekawaii.moe/hls/360.m3u8", 360),
            row("vidstreaming.io/streaming.php?id=naruto1", 2, "vidstreaming.io/hls/360.m3u8", 360),
            row("cloud9.to/embed/naruto1", 2, "api.cloud9.to/hls/360.m3u8", 360),
            row("uptobox.com/naruto1", 1, "uptostream.com/v/naruto-720.mp4", 720),
            row("gounlimited.to/embed-naruto1.html", 1, "gounlimited.to/v/naruto.mp4", 480),
            row("streamx.me/e/naruto1", 1, "streamx.me/v/naruto-720.mp4", 720),
            row("mp4.sh/e/naruto1", 1, "mp4.sh/v/naruto-720.mp4", 720),
            row("gogo-stream.com/streaming.php?id=naruto1", 2, "gogo-stream.com/hls/360.m3u8", 360),
            row("gogo-play.net/streaming.php?id=naruto1", 2, "gogo-play.net/hls/360.m3u8", 360),
            row("cdnlow.xyz/e/naruto1", 1, "cdnlow.xyz/v/naruto-720.mp4", 720),
            row("sendvid.com/embed/naruto1", 1, "sendvid.com/v/naruto.mp4", 0),
            row("vodstream.xyz/embed-naruto1.html", 1, "vodstream.xyz/v/naruto.mp4", 480)
        )
    }

    @Test
    fun embedLinkEndsInThePagesLinks() {
        val context = RuntimeEnvironment.getApplication()
        Loader.clearLoadedUrls()
        // Every other path is appended to the stub base url.
        val url = if (path.startsWith("https")) path else StubServer.start() + "/" + path
        val links = if (source != null) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // On a mobile network loadLinks requests only the anime's own source, as LoaderTest
            // checks, so the fallback sources add no lists.
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
            // The anime's url and its only episode both point at the stub page, with episode
            // number "1".
            val anime = Anime(url, "Naruto", year = "2002", source = source, episodes = listOf(Episode(url, "1")))
            // the episode page lists several hosts, each dispatched: take the list of this row's host
            awaitLinks({ it.isNotEmpty() && Regex(last).containsMatchIn(it[0].link) }) { Loader.loadLinks(context, anime, 0, it) }
        } else {
            // Dispatched rows use the label "[T][host]" and the embed url itself as referer.
            dispatchLinks(LinkPlay(url, "[T][host]", referer = url, isFromWebView = true))
        }
        // On failure the message shows the whole list.
        assertEquals(links.toString(), count, links.size)
        // The pattern is anchored at the link's end. The label must start with the source's code
        // in brackets, or with [T] for dispatched rows.
        with(links[0]) {
            // a referer that is no label
            assertTrue(link, Regex("$last$").containsMatchIn(link) && label.startsWith("[" + (source?.animeSourceCode ?: "T") + "]") && referer != label)
            assertEquals(this@HostLinksTest.quality, this.quality)
        }
    }

}
