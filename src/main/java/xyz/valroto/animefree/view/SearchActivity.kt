/*
 * A search field whose keyword is saved, then searched in the background through the MYANIMELIST
 * loader. The results replace the single adapter's items on the main thread, and a failure is
 * logged and shown as an empty result. The top-airing fragment sits in the ranking container
 * beside the results.
 */
package xyz.valroto.animefree.view

import android.os.Bundle
import android.view.View
import android.widget.EditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.Logger
import unnamed.RowAdapter
import unnamed.TopAiringFragment
import unnamed.saveSearchTerm
import xyz.valroto.animefree.R
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.model.Anime

/** The launcher: a search field over the metadata source, its results, and the top-airing ranking. */
class SearchActivity : ListActivity(R.layout.activity_search) {
    private val input by lazy { findViewById<EditText>(R.id.input) }
    /**
     * One adapter for the whole life of the screen; each search swaps its items instead of
     * building a new adapter.
     */
    private val results by lazy { RowAdapter.anime(this, emptyList()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list.adapter = results
        // Every editor action, such as the keyboard's search key, runs the search and is reported
        // as consumed.
        input.setOnEditorActionListener { _, _, _ -> search(); true }
        findViewById<View>(R.id.send).setOnClickListener { search() }
        // Added only on first creation. After a configuration change the fragment manager restores
        // the fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.ranking, TopAiringFragment()).commit()
    }

    /** Lists the metadata source's anime for the field's keyword; an empty field does nothing. */
    fun search() {
        val keyword = input.text.toString().trim()
        // Whitespace alone counts as empty, so nothing is saved or searched.
        if (keyword.isEmpty()) return
        saveSearchTerm(keyword)
        setMessage(null)
        setLoading(true)
        // The request runs on the io scheduler and its result returns on the main thread, where
        // the views are updated.
        disposables.add(Loader.createLoader(AnimeSource.MYANIMELIST).searchObservable(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showResults(keyword, it) }) { error ->
                Logger.error(error)
                // An error is shown like an empty result, with the "no result" message for the
                // keyword.
                showResults(keyword, emptyList())
            })
    }

    private fun showResults(keyword: String, anime: List<Anime>) {
        setLoading(false)
        results.items = anime
        results.notifyDataSetChanged()
        setMessage(if (anime.isEmpty()) getString(R.string.no_result, keyword) else null)
    }
}
