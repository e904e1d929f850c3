/*
 * Base for single-list screens. onCreate inflates the layout given to the constructor, installs
 * its toolbar as the action bar and gives the RecyclerView a vertical LinearLayoutManager.
 * Subclasses must therefore call super.onCreate before touching list, the loading view or the
 * message view. disposables collects the subclasses' Rx subscriptions and is disposed in
 * onDestroy.
 */
package xyz.valroto.animefree.view

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import xyz.valroto.animefree.R

/** A screen of one list (layout activity_list or one including list_content), under a toolbar with a back arrow when the layout has one. */
abstract class ListActivity(private val layout: Int) : BaseActivity() {
    protected val disposables = CompositeDisposable()
    /**
     * Lazy, so the view is looked up only after onCreate has set the content view.
     */
    protected val list by lazy { findViewById<RecyclerView>(R.id.list) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        list.layoutManager = LinearLayoutManager(this)
    }

    protected fun setLoading(loading: Boolean) {
        // Needs a view with id loading in the layout; GONE also frees its space.
        findViewById<View>(R.id.loading).visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** Shows text over the list, or hides it when null. */
    protected fun setMessage(text: CharSequence?) = findViewById<TextView>(R.id.message).run {
        this.text = text
        visibility = if (text == null) View.GONE else View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts as back, so a subclass that overrides onBackPressed, such as
        // the downloader with its two stages, gets the same handling for the arrow.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // dispose rather than clear: it cancels every subscription, and anything added afterwards
        // is disposed at once.
        disposables.dispose()
        super.onDestroy()
    }
}
