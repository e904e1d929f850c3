/*
 * Helpers shared by the Robolectric screen tests, all working on the one application that
 * Robolectric builds for the current test. A test typically sets the network type and launches a
 * screen. It then alternates taps on laid-out rows with await, which advances the main looper
 * until background loads have posted their results. loaded builds the same Anime data a screen
 * would receive, fetched through a Loader.
 */
package xyz.valroto.animefree.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import java.time.Duration
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.model.Anime

/** What the screen tests share: the network type, waiting for background loads, the next screen. */
object Screens {
    /**
     * A getter, so each test reads the application Robolectric built for it rather than one kept
     * from an earlier test.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** TYPE_WIFI lets Loader.loadLinks add the fallback sources; TYPE_MOBILE keeps the anime's own source. */
    fun network(type: Int) = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    /** Runs the main looper (its clock 50 ms a step) until condition holds; loads run on background threads. 20 s at most. */
    fun await(condition: () -> Boolean): Boolean {
        // Each of the 400 rounds advances the looper clock 50 ms and then checks. For example, a
        // load that posts its result during the third round returns true after 150 ms of looper
        // time. On false nothing throws, so the caller's next assertion is what fails.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            // The real sleep gives background threads time to work, since idleFor only moves
            // Robolectric's clock and runs what is due.
            Thread.sleep(50)
        }
        return false
    }

    /**
     * setup runs create, start, postCreate and resume; visible then attaches the window so that
     * views get measured.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().visible().get()

    /** The intent of the screen that activity opened last. */
    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** The item view at position, after a layout pass tall enough to hold it. */
    fun RecyclerView.itemAt(position: Int): View {
        // Exact 1080 by 4000 specs make the list bind every row that fits in 4000 px; a position
        // past that has no view holder, and the !! below throws.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns whether a click listener was set and ran.
     */
    fun RecyclerView.clickItem(position: Int) = itemAt(position).performClick()

    /** Naruto of source with its details and episodes (those of episodeId, for a source that needs one), as its Loader gives them. */
    fun loaded(source: AnimeSource, episodeId: String? = null): Anime {
        val loader = Loader.createLoader(source)
        // Takes the first hit of a search for naruto with an empty second argument; an empty
        // result throws IndexOutOfBoundsException.
        val anime = loader.fetchDetails(loader.searchAnime("naruto", "")[0])
        // copy keeps the fetched details and only swaps in the loaded episodes.
        return anime.copy(episodes = loader.loadEpisodes(anime, episodeId))
    }
}
