/*
 * Shows the comments AnimeDb holds for the anime passed in the "anime" extra, and lets the user
 * add one. onCreate reads the extra first, because the title and every AnimeDb call use its id.
 * Sending stores the trimmed text, then showComments rebuilds the whole list from the database.
 */
package xyz.valroto.animefree.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import unnamed.AnimeDb
import unnamed.RowAdapter
import xyz.valroto.animefree.R
import xyz.valroto.animefree.model.Anime

/** The comments kept on an anime, with a field to add one. */
class CommentActivity : ListActivity(R.layout.activity_comment) {
    private lateinit var anime: Anime

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        anime = intent.getParcelableExtra("anime")!!
        title = getString(R.string.comments) + " · " + anime.title
        val input = findViewById<EditText>(R.id.input)
        findViewById<View>(R.id.send).setOnClickListener {
            val text = input.text.toString().trim()
            // Blank or whitespace-only input is ignored, so nothing empty is stored and the field
            // is left as it is.
            if (text.isNotEmpty()) {
                AnimeDb.getInstance(this).addComment(anime.id, text)
                input.text.clear()
                showComments()
            }
        }
        showComments()
    }

    private fun showComments() {
        val comments = AnimeDb.getInstance(this).getComments(anime.id)
        // The "nothing here" message appears only while the anime has no comments.
        setMessage(if (comments.isEmpty()) getString(R.string.nothing_here) else null)
        // A new adapter is built on each refresh instead of updating the old one; each row shows
        // the string itself, and taps do nothing.
        list.adapter = RowAdapter.text(comments, { it }) { _, _, _ -> }
    }

    companion object {
        fun start(context: Context, anime: Anime) =
            context.startActivity(Intent(context, CommentActivity::class.java).putExtra("anime", anime))
    }
}
