package xyz.valroto.animefree.view

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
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
class SearchActivity : BaseActivity() {
    private val disposables = CompositeDisposable()
    private val input by lazy { findViewById<EditText>(R.id.input) }
    private val list by lazy { findViewById<RecyclerView>(R.id.list) }
    private val message by lazy { findViewById<TextView>(R.id.message) }
    private val results by lazy { RowAdapter.anime(this, emptyList()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = results
        input.setOnEditorActionListener { _, _, _ -> search(); true }
        findViewById<View>(R.id.send).setOnClickListener { search() }
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.ranking, TopAiringFragment()).commit()
    }

    /** Lists the metadata source's anime for the field's keyword; an empty field does nothing. */
    fun search() {
        val keyword = input.text.toString().trim()
        if (keyword.isEmpty()) return
        saveSearchTerm(keyword)
        message.visibility = View.GONE
        findViewById<View>(R.id.loading).visibility = View.VISIBLE
        disposables.add(Loader.createLoader(AnimeSource.MYANIMELIST).searchObservable(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showResults(keyword, it) }) { error ->
                Logger.error(error)
                showResults(keyword, emptyList())
            })
    }

    private fun showResults(keyword: String, anime: List<Anime>) {
        findViewById<View>(R.id.loading).visibility = View.GONE
        results.items = anime
        results.notifyDataSetChanged()
        message.text = getString(R.string.no_result, keyword)
        message.visibility = if (anime.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
