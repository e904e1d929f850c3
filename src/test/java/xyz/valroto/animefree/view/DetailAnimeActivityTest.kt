/*
 * Runs DetailAnimeActivity against StubServer for an anime built by MyanimelistLoader and for
 * search results of other sources. It checks the shown details, refresh, the watchlist and
 * notification toggles, the history reset, and the screens each button or link starts. open
 * launches an activity and waits until the episode grid has items. Screens.started returns the
 * intent an activity last started, which opens() checks for its target class. AnimeDb is queried
 * directly to confirm what the screen saved.
 */
package xyz.valroto.animefree.view

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import unnamed.AnimeDb
import unnamed.RowAdapter
import xyz.valroto.animefree.R
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.api.myanimelist.MyanimelistLoader
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.view.Screens.await
import xyz.valroto.animefree.view.Screens.clickItem
import xyz.valroto.animefree.view.Screens.context
import xyz.valroto.animefree.view.Screens.itemAt
import xyz.valroto.animefree.view.Screens.launch
import xyz.valroto.animefree.view.Screens.started

@RunWith(RobolectricTestRunner::class)
class DetailAnimeActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StubServer.start()
        }
    }

    /**
     * A getter, so each use builds a fresh Anime with info "TV".
     */
    private val naruto get() = MyanimelistLoader.animeOf("/anime/20/Naruto", "Naruto", info = "TV")

    private fun intentOf(anime: Anime) = Intent(context, DetailAnimeActivity::class.java).putExtra("anime", anime)

    private fun open(anime: Anime): DetailAnimeActivity {
        val activity = launch(DetailAnimeActivity::class.java, intentOf(anime))
        // Elvis binds tighter than >, so an absent adapter counts as zero items.
        await { activity.findViewById<RecyclerView>(R.id.episodesView).adapter?.itemCount ?: 0 > 0 }
        return activity
    }

    private fun DetailAnimeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun DetailAnimeActivity.count(id: Int) = findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    @Test
    fun showsTheLoadedDetailsEpisodesAndSuggestionsOfAMyanimelistAnimeAndOfAnotherSource() {
        val activity = open(naruto)
        await { activity.count(R.id.suggestion) > 0 }
        // The expected values are title, year, episodes as aired over total, rating with vote
        // count, and genres.
        assertEquals(listOf("Naruto", "2002", "220 / 220", "Rating :  8.00 ( 1,900,000 )", "Genre: Action, Adventure"),
            listOf(R.id.titleAnime, R.id.yearInfo, R.id.episodeInfo, R.id.rateCount, R.id.categories).map { activity.text(it) })
        assertTrue(activity.text(R.id.detailExpand).startsWith("Moments prior to Naruto"))
        assertEquals(220, activity.count(R.id.episodesView))
        assertEquals(1, activity.count(R.id.suggestion))

        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(refresh.isRefreshing)
        await { !refresh.isRefreshing }
        assertEquals(220, activity.count(R.id.episodesView))

        // The first search result from the stub gives a detail screen with two episodes.
        val gogo = open(Loader.createLoader(AnimeSource.GOGOANIME).searchAnime("naruto", "")[0])
        assertEquals("Naruto", gogo.text(R.id.titleAnime))
        assertEquals(2, gogo.count(R.id.episodesView))
        // Yugen's episodes fail to load without a number: the refresh stops all the same
        val yugen = launch(DetailAnimeActivity::class.java, intentOf(Loader.createLoader(AnimeSource.YUGEN).searchAnime("naruto", "")[0]))
        // await returns whether its condition became true, so the assertion fails if refreshing
        // never stops.
        assertTrue(await { !yugen.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing })
    }

    @Test
    fun watchlistAndNotificationToggleAndAreKeptAfterReopening() {
        val anime = naruto
        val activity = open(anime)
        activity.findViewById<View>(R.id.addWatchlist).performClick()
        activity.findViewById<View>(R.id.notification).performClick()
        // This toast appears when notifications get enabled.
        assertEquals("You will be notified of new episodes", ShadowToast.getTextOfLatestToast())

        // The reopened screen reads both flags back from AnimeDb. The primary icon variants mean
        // both flags are on.
        val reopened = open(anime)
        for ((id, icon) in listOf(R.id.addWatchlist to R.drawable.ic_bookmark_primary, R.id.notification to R.drawable.ic_notifications_primary)) {
            assertEquals(icon, shadowOf(reopened.findViewById<ImageView>(id).drawable).createdFromResId)
        }
        // A second click removes only the watchlist entry, and the notification flag stays set.
        reopened.findViewById<View>(R.id.addWatchlist).performClick()
        assertFalse(AnimeDb.getInstance(context).isWatchlisted(anime.id))
        assertTrue(AnimeDb.getInstance(context).isNotified(anime.id))
    }

    @Test
    fun removeHistoryShowsOnceWatchedAndResetsTheProgressKeepingTheComments() {
        val anime = naruto
        val db = AnimeDb.getInstance(context)
        // A comment is stored first so the reset can be shown to keep it.
        db.addComment(anime.id, "Believe it!")
        // The controller is kept so pause and resume can be driven, and visible() attaches the
        // toolbar menu.
        val screen = Robolectric.buildActivity(DetailAnimeActivity::class.java, intentOf(anime)).setup().visible()
        val activity = screen.get()
        await { activity.count(R.id.episodesView) > 0 }
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // With no progress saved, the reset item stays hidden.
        assertFalse(menu.findItem(R.id.removeHistory).isVisible)

        // The player leaves episode 1 at 50 %, episode 2 started and last watched; the detail comes back.
        val first = Episode(anime.url + "/episode/1", "1")
        // 720_000 of 1_440_000 ms is half, shown as 50 on the first grid item.
        db.saveProgress(anime, first, 720_000, 1_440_000)
        db.saveProgress(anime, Episode(anime.url + "/episode/2", "2"), 5_000, 1_440_000)
        db.saveRecent(anime, "2", true)
        // Pausing and resuming makes the screen read the saved history again, as when it returns
        // from the player.
        screen.pause().resume()
        await { menu.findItem(R.id.removeHistory).isVisible }
        val grid = activity.findViewById<RecyclerView>(R.id.episodesView)
        assertEquals(50, grid.itemAt(0).findViewById<ProgressBar>(R.id.watched).progress)

        // The menu item is invoked directly, then the confirmation's positive button is pressed.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.removeHistory))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        await { !menu.findItem(R.id.removeHistory).isVisible }
        assertEquals("Watch history was reset", ShadowToast.getTextOfLatestToast())
        assertEquals(0, grid.itemAt(0).findViewById<ProgressBar>(R.id.watched).progress)
        // The reset drops the recent entry but keeps the comments.
        assertFalse(db.hasRecent(anime.id))
        assertEquals(listOf("Believe it!"), db.getComments(anime.id))
    }

    @Test
    fun eachButtonAndLinkOpensItsScreenShowingItsContent() {
        val activity = open(naruto)
        await { activity.count(R.id.suggestion) > 0 }
        // Runs the click, takes the intent the activity started, and checks that it targets the
        // given class.
        fun opens(type: Class<*>, click: () -> Unit) = click().let { started(activity) }.also { assertEquals(type.name, it.component!!.className) }

        val comments = launch(CommentActivity::class.java, opens(CommentActivity::class.java) { activity.findViewById<View>(R.id.comments).performClick() })
        comments.findViewById<EditText>(R.id.input).setText("Believe it!")
        comments.findViewById<View>(R.id.send).performClick()
        // A sent comment appears as the adapter's only item.
        assertEquals(listOf("Believe it!"), (comments.findViewById<RecyclerView>(R.id.list).adapter as RowAdapter<*>).items)

        val categories = activity.findViewById<TextView>(R.id.categories)
        val genre = opens(AnimeByCategoryActivity::class.java) {
            (categories.text as Spanned).getSpans(0, categories.length(), ClickableSpan::class.java)[0].onClick(categories)
        }
        val list = launch(AnimeByCategoryActivity::class.java, genre).findViewById<RecyclerView>(R.id.list)
        await { list.adapter != null }
        assertTrue((list.adapter as RowAdapter<*>).items.map { (it as Anime).title }.contains("Naruto"))

        val download = launch(DownloaderActivity::class.java, opens(DownloaderActivity::class.java) { activity.findViewById<View>(R.id.download).performClick() })
        // The download list has one row per episode, 220.
        assertEquals(220, download.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        assertEquals(0, opens(AnimePlayer::class.java) { activity.findViewById<View>(R.id.play).performClick() }.getIntExtra("position_episode", -1))
        // The play button starts at index 0, and a grid item passes its own index, here 2.
        assertEquals(2, opens(AnimePlayer::class.java) { activity.findViewById<RecyclerView>(R.id.episodesView).clickItem(2) }.getIntExtra("position_episode", -1))
        val suggestion = opens(DetailAnimeActivity::class.java) { activity.findViewById<RecyclerView>(R.id.suggestion).clickItem(0) }
        assertEquals("Naruto: Takigakure no Shitou - Ore ga Eiyuu Dattebayo!", suggestion.getParcelableExtra<Anime>("anime")!!.title)

        // The seasons row holds the sequel; its detail shows the prequel in its own row.
        val sequel = launch(DetailAnimeActivity::class.java, opens(DetailAnimeActivity::class.java) { activity.findViewById<RecyclerView>(R.id.seasonsView).clickItem(0) })
        // The sequel's seasons row is filled after its own load, so it is awaited.
        await { sequel.count(R.id.seasonsView) > 0 }
        assertEquals(listOf("Naruto: Shippuuden", "2007", "500 / 500"), listOf(R.id.titleAnime, R.id.yearInfo, R.id.episodeInfo).map { sequel.text(it) })
        assertEquals(listOf("Naruto"), (sequel.findViewById<RecyclerView>(R.id.seasonsView).adapter as RowAdapter<*>).items.map { (it as Anime).title })
        // The search menu item starts SearchActivity.
        opens(SearchActivity::class.java) { activity.onOptionsItemSelected(RoboMenuItem(R.id.search)) }
    }
}
