/*
 * Adapters and a spacing decoration for the anime detail screen. EpisodeAdapter caches the most
 * recently watched episode id and reads each row's progress from AnimeDb at bind time, so the
 * DataChangeListener callback must reach onDataChanged for outlines and bars to refresh. The
 * season and suggestion lists reuse RowAdapter and its Holder, differing only in layout, binder
 * and tap action.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import xyz.valroto.animefree.R
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.view.DetailAnimeActivity

/**
 * The episodes grid of the detail screen: each episode's number and watched share from AnimeDb, the
 * last watched one outlined. onDataChanged re-reads them.
 */
class EpisodeAdapter(
    private val context: Context,
    private val animeId: String,
    private val episodes: List<Episode>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<RowAdapter.Holder>(), DataChangeListener {
    private val animeDb = AnimeDb.getInstance(context)
    /**
     * Cached at construction; rows compare against this copy, not the database.
     */
    private var recentEpisodeId = animeDb.getRecentEpisodeId(animeId)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false))

    override fun getItemCount() = episodes.size

    override fun onBindViewHolder(holder: RowAdapter.Holder, position: Int) {
        val episode = episodes[position]
        holder.itemView.findViewById<TextView>(R.id.name).text = episode.name
        // A database read on every bind, so a row that is rebound shows its latest progress even
        // without onDataChanged.
        holder.itemView.findViewById<ProgressBar>(R.id.watched).progress = animeDb.getProgress(episode)
        holder.itemView.setBackgroundResource(
            if (episode.id == recentEpisodeId) R.drawable.bg_round_primary_light_primary else R.drawable.bg_round_primary_light)
        // Reports the holder's position at tap time rather than the position captured at bind.
        holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
    }

    override fun onDataChanged() {
        recentEpisodeId = animeDb.getRecentEpisodeId(animeId)
        // Rebinds every row, since any row may gain or lose the outline and any progress may have
        // changed.
        notifyDataSetChanged()
    }
}

/** The seasons of an anime; a tap opens that season's detail screen. */
class SeasonAdapter(seasons: List<Anime>) : RowAdapter<Anime>(seasons, R.layout.item_text,
    { view, season -> (view as TextView).text = season.title }, { view, season, _ -> DetailAnimeActivity.start(view.context, season) })

/** Suggested anime as poster cards; a tap opens the suggestion's detail screen. */
class SuggestionAdapter(context: Context, suggestions: List<Anime>) :
    RowAdapter<Anime>(suggestions, R.layout.item_anime, ::bindAnime, openDetail(context as Activity))

/** Equal gaps of [spacing] px around the cells of a grid of [spanCount] columns. */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {

    // Worked example with spanCount 3 and spacing 12: columns 0, 1 and 2 get left 12, 8, 4 and
    // right 4, 8, 12, so each inner gap is 4+8=12, both edges are 12, and every cell gives up 16
    // px, which keeps widths equal.
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val column = parent.getChildAdapterPosition(view) % spanCount
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        outRect.bottom = spacing
        // Only the first row gets a top gap; every cell's bottom gap separates it from the row
        // below.
        if (parent.getChildAdapterPosition(view) < spanCount) outRect.top = spacing
    }
}
