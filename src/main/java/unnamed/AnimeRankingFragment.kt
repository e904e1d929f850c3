/*
 * Base fragment for a ranking list: subclasses give the list url and may supply their own view
 * lookup through getViewById. onViewCreated fetches and parses the page off the main thread, then
 * show hides the spinner, toggles the empty message and sets the adapter. onDestroyView disposes
 * the request, so show never runs after the view is gone.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import xyz.valroto.animefree.R
import xyz.valroto.animefree.model.Anime

/**
 * A ranking of the ranking site: loads the page at getListUrl() and lists its anime (source
 * MYANIMELIST); a tap opens the anime's detail screen.
 */
abstract class AnimeRankingFragment : Fragment() {
    private val disposables = CompositeDisposable()

    abstract fun getListUrl(): String

    open fun getViewById(id: Int): View? = view?.findViewById(id)

    open fun clearViews() = Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.list_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = getViewById(R.id.list) as RecyclerView
        list.layoutManager = LinearLayoutManager(context)
        getViewById(R.id.loading)?.visibility = View.VISIBLE
        // The list url is both the client's base and the request url; network and parse errors
        // alike reach the error handler.
        disposables.add(Observable.fromCallable { RankingSite.parse(ResponseBodies.bodyString(PageApi.create(getListUrl()).get(getListUrl(), null))) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::show) { error ->
                Logger.error(error)
                // A failure is shown as an empty ranking, with the nothing-here message visible.
                show(emptyList())
            })
    }

    private fun show(ranking: List<Anime>) {
        getViewById(R.id.loading)?.visibility = View.GONE
        (getViewById(R.id.message) as TextView).apply {
            setText(R.string.nothing_here)
            visibility = if (ranking.isEmpty()) View.VISIBLE else View.GONE
        }
        (getViewById(R.id.list) as RecyclerView).adapter = RowAdapter.anime(requireActivity(), ranking)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
