/*
 * Robolectric tests of SearchActivity against the local StubServer. On launch the ranking list
 * fills, typing a keyword and pressing send fills the results list, and tapping a row of either
 * list starts DetailAnimeActivity with that Anime. The second test checks that a blank keyword
 * starts no load and that a keyword with no match shows a message and an empty list. search only
 * sets the field and clicks, so checks that depend on a load wait with await first.
 */
package xyz.valroto.animefree.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import unnamed.RowAdapter
import unnamed.searchTerm
import xyz.valroto.animefree.R
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.view.Screens.await
import xyz.valroto.animefree.view.Screens.clickItem
import xyz.valroto.animefree.view.Screens.launch
import xyz.valroto.animefree.view.Screens.started

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Shares the server with the other screen tests; only the first start in the JVM opens
            // a port.
            StubServer.start()
        }
    }

    /**
     * Row titles in adapter order; a row that is not an Anime throws ClassCastException.
     */
    private fun titles(list: RecyclerView) = (list.adapter as RowAdapter<*>).items.map { (it as Anime).title }

    /**
     * Sets the text and clicks send as a user would, without waiting; callers await the outcome.
     */
    private fun search(activity: SearchActivity, keyword: String) {
        activity.findViewById<EditText>(R.id.input).setText(keyword)
        activity.findViewById<View>(R.id.send).performClick()
    }

    @Test
    fun showsTheRankingAndSearchResultsAndOpensTheTappedAnime() {
        val activity = launch(SearchActivity::class.java)
        // The ranking's own list is looked up inside R.id.ranking, while the results list below is
        // looked up from the activity as a whole.
        val ranking = activity.findViewById<View>(R.id.ranking).findViewById<RecyclerView>(R.id.list)
        // The ranking counts as loaded once it has an adapter at all.
        await { ranking.adapter != null }
        assertEquals(listOf("One Piece", "Naruto"), titles(ranking))

        search(activity, "naruto")
        val results = activity.findViewById<RecyclerView>(R.id.list)
        // The adapter must already be set when the wait starts, or !! throws; rows appearing mark
        // the end of the load.
        await { results.adapter!!.itemCount > 0 }
        // Both titles contain the keyword, in the order the list shows them.
        assertEquals(listOf("Naruto", "Naruto: Shippuuden"), titles(results))
        assertEquals("naruto", searchTerm())

        results.clickItem(0)
        // started pops the next started intent, so this one comes from the tap on the results row
        // and the next call gets the ranking tap.
        val opened = started(activity)
        assertEquals(DetailAnimeActivity::class.java.name, opened.component!!.className)
        assertEquals("Naruto", opened.getParcelableExtra<Anime>("anime")!!.title)
        ranking.clickItem(0)
        assertEquals("One Piece", started(activity).getParcelableExtra<Anime>("anime")!!.title)
    }

    @Test
    fun anEmptyFieldDoesNothingAndAnUnknownKeywordSaysSo() {
        val activity = launch(SearchActivity::class.java)
        val message = activity.findViewById<TextView>(R.id.message)
        // Two spaces count as empty: the loading view stays GONE, so no search was started.
        search(activity, "  ")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading).visibility)

        search(activity, "zzzz")
        // Waits for the message rather than for rows, since a keyword with no match leaves the
        // list empty.
        await { message.visibility == View.VISIBLE }
        assertEquals("Nothing found for \"zzzz\"", message.text.toString())
        // adapter!! relies on the list having an adapter even when nothing was found.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }
}
