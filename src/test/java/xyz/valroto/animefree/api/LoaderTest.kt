/*
 * Exercises Loader's episode matching, episode filtering, bookkeeping of dispatched links and its
 * network-dependent fallback, against a StubServer started once per class. FakeLoader answers
 * fetchDetails from a map keyed by url, so findMatch judges each candidate by its detailed form
 * without a network. The other tests reach Loader's private companion members by reflection and
 * hold the live loadedUrls list, so later assertions see changes made after it was fetched. The
 * fallback test swaps Robolectric's active network between mobile and wifi before each loadLinks
 * call.
 */
package xyz.valroto.animefree.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.StubServer
import unnamed.LinkCallback
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay

@RunWith(RobolectricTestRunner::class)
class LoaderTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StubServer.start()
        }
    }

    /**
     * Search and episode listing return nothing, and getValue throws NoSuchElementException for an
     * unknown url, so every candidate findMatch fetches must be a key of the map.
     */
    private class FakeLoader(private val details: Map<String, Anime>) : Loader() {
        override fun searchAnime(keyword: String, malId: String) = emptyList<Anime>()
        override fun fetchDetails(anime: Anime) = details.getValue(anime.url)
        override fun loadEpisodes(anime: Anime, episodeId: String?) = emptyList<Episode>()
        override fun getSource() = AnimeSource.GOGOANIME
    }

    /**
     * Builds a thin candidate whose year defaults to "2002" and which is not a movie unless asked.
     */
    private fun anime(url: String, title: String, year: String = "2002", isMovie: Boolean = false) =
        Anime(url, title, isMovie = isMovie, year = year, source = AnimeSource.GOGOANIME)

    @Test
    fun findMatchChecksTitleThenTypeThenYear() {
        // raw carries a full date, and the match with found's plain "2002" shows that findMatch
        // compares the year part of that date.
        val raw = Anime("mal", "Naruto", year = "2002-10-03", source = AnimeSource.MYANIMELIST)
        val found = anime("5", "Naruto")
        // Each wrong row fails a single check: a different title, a movie, year 2007, and an empty
        // year. Only url "5" passes every check.
        val details = listOf(anime("1", "Bleach"), anime("2", "naruto", isMovie = true), anime("3", "NARUTO", "2007"),
            anime("4", "Naruto", ""), found).associateBy { it.url }
        val loader = FakeLoader(details)
        // The candidates are thin copies without type or year, so the verdict rests on the fetched
        // details, and assertSame expects the fetched object itself back.
        assertSame(found, loader.findMatch(raw, details.values.map { anime(it.url, it.title) }))
        // no English title and an empty romaji title are no match
        assertEquals(null, loader.findMatch(raw, listOf(anime("1", "Bleach").copy(romajiTitle = ""))))
    }

    @Test
    fun filterEpisodesKeepsTheRequestedNumber() {
        val episodes = listOf(Episode("a", "1"), Episode("b", "2"), Episode("c", "2"), Episode("d", "3"))
        // The target number "2" keeps both b and c in list order, so duplicate numbers are all
        // returned.
        assertEquals(listOf("b", "c"), FakeLoader(emptyMap()).filterEpisodes(Episode("x", "2"), episodes, 0).map { it.url })
    }

    @Test
    fun dispatchedUrlIsRememberedUntilCleared() {
        // dispatchLink is private on the companion object, so it is looked up with its exact
        // parameter types and opened for the call.
        val dispatch = Loader.Companion::class.java.getDeclaredMethod(
            "dispatchLink", Context::class.java, LinkPlay::class.java, LinkCallback::class.java
        ).apply { isAccessible = true }
        // Kotlin stores a companion's property as a static field of the outer class, hence
        // get(null). The list object is kept and read again after clearing.
        val urls = Loader::class.java.getDeclaredField("loadedUrls").apply { isAccessible = true }.get(null) as List<*>
        val play = LinkPlay("https://nowhere.test/e/1", "[GG][nowhere.test]", isFromWebView = true)
        // The same LinkPlay is dispatched twice, but its link must be recorded only once.
        repeat(2) { dispatch.invoke(Loader.Companion, RuntimeEnvironment.getApplication(), play, LinkCallback { }) }
        assertEquals(listOf(play.link), urls)
        Loader.clearLoadedUrls()
        assertEquals(emptyList<String>(), urls)
    }

    @Test
    fun fallbackSourcesOnlyOnAnUnmeteredNetwork() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val anime = Anime("u", "Naruto", source = AnimeSource.GOGOANIME, episodes = listOf(Episode("e", "1")))
        // A mobile network gives one request, for the anime's own source; wifi gives one per
        // default source.
        val expected = mapOf(ConnectivityManager.TYPE_MOBILE to 1, ConnectivityManager.TYPE_WIFI to Loader.getDefaultSources().size)
        expected.forEach { (type, count) ->
            shadowOf(manager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
            )
            // The request set is disposed before the next network type is set.
            val requests = Loader.loadLinks(context, anime, 0) { }
            assertEquals("type $type", count, requests.size())
            requests.dispose()
        }
    }
}
