/*
 * A generic RecyclerView adapter driven by a binder and a click lambda, plus factories for text,
 * episode and anime rows. bindAnime and openDetail are shared with the detail screen's adapters,
 * and linkLabel formats a playable link for display.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import xyz.valroto.animefree.R
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay
import xyz.valroto.animefree.view.DetailAnimeActivity

/** A list of items, each bound into one inflated [layout]; a tap calls [onClick] with the item and its position. */
open class RowAdapter<T>(
    var items: List<T>,
    private val layout: Int,
    private val bind: (View, T) -> Unit,
    private val onClick: (View, T, Int) -> Unit
) : RecyclerView.Adapter<RowAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    /**
     * Reads the current items, which may be replaced; the adapter sends no change notification
     * itself.
     */
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        bind(holder.itemView, items[position])
        holder.itemView.setOnClickListener { view ->
            val index = holder.adapterPosition
            // The position is read at tap time and skipped while the row is being removed
            // (NO_POSITION).
            if (index != RecyclerView.NO_POSITION) onClick(view, items[index], index)
        }
    }

    /**
     * The factories build plain RowAdapters; text casts the whole item_text layout to TextView, so
     * its root must be one.
     */
    companion object {
        /** Rows of plain text (item_text). */
        fun <T> text(items: List<T>, label: (T) -> CharSequence, onClick: (View, T, Int) -> Unit) =
            RowAdapter(items, R.layout.item_text, { view, item -> (view as TextView).text = label(item) }, onClick)

        /** Rows "Episode <name>"; a tap calls onClick with the position. */
        fun episodes(context: Context, episodes: List<Episode>, onClick: (Int) -> Unit) =
            text(episodes, { context.getString(R.string.episode_number) + " " + it.name }) { _, _, position -> onClick(position) }

        /** Anime rows (item_row) or cards (item_anime); a tap opens the anime's detail screen. */
        fun anime(activity: Activity, items: List<Anime>, layout: Int = R.layout.item_row) =
            RowAdapter(items, layout, ::bindAnime, openDetail(activity))
    }
}

/** "720p  <label>", or the label alone when the quality is unknown. */
fun linkLabel(link: LinkPlay) = if (link.quality > 0) "${link.quality}p  ${link.label}" else link.label

/**
 * The name and image views are required and info is optional; empty parts are dropped, so type
 * "TV", no year and rating "8.5" show "TV · 8.5".
 */
fun bindAnime(view: View, anime: Anime) {
    view.findViewById<TextView>(R.id.name).text = anime.title
    view.findViewById<TextView?>(R.id.info)?.text =
        listOf(anime.type, anime.year, anime.rating).filter { it.isNotEmpty() }.joinToString(" · ")
    GlideImages.load(view.findViewById(R.id.image), anime.posterUrl)
}

/**
 * The tapped row must contain an R.id.image view, which is passed along to
 * DetailAnimeActivity.start.
 */
fun openDetail(activity: Activity): (View, Anime, Int) -> Unit = { view, anime, _ ->
    DetailAnimeActivity.start(activity, anime, view.findViewById(R.id.image))
}
