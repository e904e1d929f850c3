/*
 * Runs AnimePlayer under Robolectric against StubServer and checks that links are ordered and
 * picked by the quality preference. It also covers fallback sources on wifi, the request headers,
 * subtitle timing, moving between episodes, saved positions, new intents and the error dialog.
 * Screens helpers launch activities, set the network type, give pre-loaded anime per source and
 * wait on conditions. The player's private currentLinksPlay is read by reflection. Some tests hand
 * links to onLinks directly instead of loading them from a source.
 */
package xyz.valroto.animefree.view

import android.content.Intent
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.devbrackets.android.exomedia.ui.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import unnamed.AnimeDb
import unnamed.PlayerPrefs
import xyz.valroto.animefree.R
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay
import xyz.valroto.animefree.view.Screens.await
import xyz.valroto.animefree.view.Screens.clickItem
import xyz.valroto.animefree.view.Screens.context
import xyz.valroto.animefree.view.Screens.itemAt
import xyz.valroto.animefree.view.Screens.launch
import xyz.valroto.animefree.view.Screens.loaded
import xyz.valroto.animefree.view.Screens.network
import xyz.valroto.animefree.view.Screens.started

@RunWith(RobolectricTestRunner::class)
class AnimePlayerTest {

    companion object {
        lateinit var base: String

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Lets JDK HTTP connections send restricted headers such as Origin, which the header
            // test reads back from StubServer.
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true")
            // The base url is kept for building the stub urls below.
            base = StubServer.start()
        }
    }

    /**
     * The player reads the anime and the episode index from these two extras.
     */
    private fun intent(anime: Anime, position: Int) =
        Intent(context, AnimePlayer::class.java).putExtra("anime", anime).putExtra("position_episode", position)

    private fun play(anime: Anime, position: Int = 0) = launch(AnimePlayer::class.java, intent(anime, position))

    private val AnimePlayer.video get() = findViewById<VideoView>(R.id.videoView)

    /**
     * The action bar subtitle names the current episode, e.g. "Episode 2".
     */
    private val AnimePlayer.episode get() = supportActionBar!!.subtitle.toString()

    @Suppress("UNCHECKED_CAST")
    private val AnimePlayer.links get() = AnimePlayer::class.java.getDeclaredField("currentLinksPlay").apply { isAccessible = true }.get(this) as List<LinkPlay>

    /** Two episodes whose links the test hands over itself, as a provider would. */
    private fun twoEpisodes() = Anime("$base/none.test/a", "Test", source = AnimeSource.YUGEN,
        episodes = listOf(Episode("$base/none.test/1", "1"), Episode("$base/none.test/2", "2")))

    /**
     * A single 720 HLS link with every header field set. subtitleType is the file extension, so
     * "subs.xml" gives "xml".
     */
    private fun link(subtitles: String) = LinkPlay("$base/media.test/ep1.m3u8", "[T][media.test]", 720, referer = "$base/media.test/page",
        origin = "http://origin.test", cookie = "c=1", userAgent = "UA", subtitleUrl = "$base/media.test/$subtitles",
        subtitleType = subtitles.substringAfter('.'), isM3U8 = true)

    @Test
    fun ownSourceLinksAreSortedTheHdOneIsPlayedAndTheChooserSwitches() {
        network(TYPE_MOBILE)
        val player = play(loaded(AnimeSource.YUGEN, "1"))
        // The progress bar is checked before waiting, while the links are still loading.
        assertEquals(View.VISIBLE, player.findViewById<ProgressBar>(R.id.progress).visibility)
        await { player.video.videoUri != null }
        // The list is sorted with 360 ahead of 720, yet the 720 link is played because high
        // quality is preferred by default.
        assertEquals(listOf(360, 720), player.links.take(2).map { it.quality })
        assertTrue(player.video.videoUri.toString().endsWith("naruto1/720.m3u8"))

        player.findViewById<View>(R.id.quality).performClick()
        player.supportFragmentManager.executePendingTransactions()
        val chooser = player.supportFragmentManager.findFragmentByTag("CHOOSE_QUALITY") as DialogFragment
        val items = (chooser.dialog as AlertDialog).listView
        // A chooser row shows the quality, two spaces, then the link's label.
        assertEquals("360p  [YG][Hls]", items.adapter.getItem(0))
        items.performItemClick(items, 0, 0)
        assertTrue(player.video.videoUri.toString().endsWith("naruto1/360.m3u8"))

        // The preference is stored, so a new player on the same episode starts on the 360 link.
        PlayerPrefs.setHighQualityPreferred(context, false)
        val sd = play(loaded(AnimeSource.YUGEN, "1"))
        await { sd.video.videoUri != null }
        assertTrue(sd.video.videoUri.toString().endsWith("naruto1/360.m3u8"))
    }

    @Test
    fun fallbackSourcesAddTheirLinksToTheOwnSources() {
        network(TYPE_WIFI)
        val player = play(loaded(AnimeSource.YUGEN, "1"))
        await { player.links.map { it.link.substringAfter(base).substringBefore('/', "") }.toSet().size >= 3 }
        // Each link's first path segment after the base names the stub host that served it.
        val hosts = player.links.map { it.link.substringAfter("$base/").substringBefore('/') }
        // The own source's host and at least one fallback host must both appear.
        assertTrue(hosts.toString(), hosts.contains("yugen.to") && hosts.any { it != "yugen.to" })
    }

    @Test
    fun playsTheLinkWithItsHeadersShowsSubtitlesMovesBetweenEpisodesAndSavesThePosition() {
        network(TYPE_MOBILE)
        // Animedao's episode 1, played from the detail screen, embeds a yourupload page that names media.test's subs.srt.
        val detailed = launch(DetailAnimeActivity::class.java, Intent(context, DetailAnimeActivity::class.java).putExtra("anime", loaded(AnimeSource.ANIMEDAO)))
        // Clicking the first episode makes the detail screen start the player, and started returns
        // that intent.
        detailed.findViewById<RecyclerView>(R.id.episodesView).clickItem(0)
        val fromSource = launch(AnimePlayer::class.java, started(detailed))
        val srt = fromSource.findViewById<TextView>(R.id.subtitle)
        await { fromSource.video.videoUri != null }
        // cues 1-4 s and 4-6.5 s: at the shared 4 s the earlier one shows
        for ((time, text) in listOf(2_000L to "Believe it!", 4_000L to "Believe it!", 5_000L to "Rasengan", 7_000L to "")) {
            fromSource.video.seekTo(time)
            // Each cue is awaited before it is asserted, since subtitle updates come
            // asynchronously.
            await { srt.text.toString() == text }
            assertEquals(text, srt.text.toString())
        }

        val anime = twoEpisodes()
        val player = play(anime)
        val subtitle = player.findViewById<TextView>(R.id.subtitle)
        // The links are handed over the way a provider's callback would.
        player.onLinks(listOf(link("subs.xml")))
        await { player.video.duration > 0 }
        // These are the headers StubServer received for the media request, checked against the
        // LinkPlay's fields.
        val headers = StubServer.lastHeaders("/media.test/ep1")
        assertEquals(listOf("$base/media.test/page", "http://origin.test", "c=1", "UA"),
            listOf("Referer", "Origin", "Cookie", "User-Agent").map { headers[it] })

        // Completing at 90 s moves to episode 2 and stores 90_000 as episode 1's last position.
        player.video.seekTo(90_000)
        player.onCompletion()
        assertEquals("Episode 2", player.episode)
        assertEquals(90_000L, AnimeDb.getInstance(context).getLastPosition(anime.episodes[0]))
        // Episode 2 is the last one, so next is disabled.
        assertFalse(player.findViewById<View>(R.id.next).isEnabled)
        // Episode 2's pages are not loaded from any source, so its links are handed over again.
        player.onLinks(listOf(link("subs.xml")))
        player.video.seekTo(5_000)
        await { subtitle.text.toString() == "Rasengan" }
        assertEquals("Rasengan", subtitle.text.toString())
        // previous goes back to episode 1.
        player.findViewById<View>(R.id.previous).performClick()
        assertEquals("Episode 1", player.episode)

        val detail = launch(DetailAnimeActivity::class.java, Intent(context, DetailAnimeActivity::class.java).putExtra("anime", anime.copy(isIncomplete = false)))
        val watched = detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.episodesView).itemAt(0).findViewById<ProgressBar>(R.id.watched)
        // This is episode 1's watched progress after the saved 90 s position.
        assertEquals(6, watched.progress)
    }

    @Test
    fun aNewIntentForAnotherAnimeDropsTheOldLinksAndLoadAndSetsTheButtons() {
        network(TYPE_MOBILE)
        val yugen = loaded(AnimeSource.YUGEN, "1")
        val gogo = loaded(AnimeSource.GOGOANIME)
        // The activity is built with a controller so that newIntent reaches this same instance.
        val screen = Robolectric.buildActivity(AnimePlayer::class.java, intent(yugen, 1)).setup()
        val player = screen.get()
        val next = player.findViewById<View>(R.id.next)
        await { player.links.isNotEmpty() }
        // At position 1 of this anime, next is disabled.
        assertFalse(next.isEnabled)
        screen.newIntent(intent(gogo, 0))
        // The switch clears the old links at once, and at position 0 next becomes enabled again.
        assertTrue(player.links.isEmpty() && next.isEnabled)
        // a load still on its way when another anime is asked for adds nothing
        screen.newIntent(intent(yugen, 1))
        // The second switch follows immediately, before the first anime's load can finish.
        screen.newIntent(intent(gogo, 0))
        await { player.links.isNotEmpty() }
        // None of the links may come from the first anime's host.
        assertTrue(player.links.toString(), player.links.none { "yugen.to" in it.link })
        screen.destroy()
    }

    @Test
    fun anEpisodePastTheEndShowsTheErrorDialog() {
        // Index 2 of a two-episode list is past the end, so the player opens the "Cannot play"
        // dialog instead of playing.
        play(twoEpisodes(), 2)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Cannot play", dialog.findViewById<TextView>(R.id.md_text_title).text.toString())
    }
}
