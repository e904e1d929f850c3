/*
 * Loads one genre's anime from the MYANIMELIST loader on an io thread and shows them in the list
 * on the main thread. An empty result or a failed search shows the nothing_here message instead of
 * leaving the screen loading.
 */
package xyz.valroto.animefree.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.Logger
import unnamed.RowAdapter
import xyz.valroto.animefree.R
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.api.myanimelist.MyanimelistLoader
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Category

/** The anime of one genre on the metadata source; a tap opens the anime's detail screen. */
class AnimeByCategoryActivity : ListActivity(R.layout.activity_list) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The category extra is required, and a missing one throws here; start always supplies it.
        val category = intent.getParcelableExtra<Category>("category")!!
        title = category.name
        setLoading(true)
        // searchByCategory is only available on MyanimelistLoader, hence the cast, which throws if
        // createLoader returns another type.
        val loader = Loader.createLoader(AnimeSource.MYANIMELIST) as MyanimelistLoader
        disposables.add(Observable.fromCallable { loader.searchByCategory(category) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::show) { error ->
                Logger.error(error)
                show(emptyList())
            })
    }

    /**
     * Clears the loading state, shows nothing_here only for an empty list, and replaces the
     * adapter even when the list is empty.
     */
    private fun show(anime: List<Anime>) {
        setLoading(false)
        setMessage(if (anime.isEmpty()) getString(R.string.nothing_here) else null)
        list.adapter = RowAdapter.anime(this, anime)
    }

    /**
     * start is the way in: it puts the Category parcel under the "category" key that onCreate
     * reads.
     */
    companion object {
        fun start(context: Context, category: Category) =
            context.startActivity(Intent(context, AnimeByCategoryActivity::class.java).putExtra("category", category))
    }
}
