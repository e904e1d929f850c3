/*
 * Builds its view as a bare RecyclerView of the anime's episodes, read from the arguments that
 * newInstance sets. The fragment must be created through newInstance, since onCreateView requires
 * the "anime" argument.
 */
package xyz.valroto.animefree.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.RowAdapter
import xyz.valroto.animefree.model.Anime

/** The episode list of the player's drawer; a tap hands the position to the activity. */
class ChooseEpisodeFragment : Fragment() {

    interface OnEpisodeChangedListener {
        fun onChangedEpisode(position: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val anime = requireArguments().getParcelable<Anime>("anime")!!
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            // The host activity is looked up at tap time. If it does not implement
            // OnEpisodeChangedListener, taps are silently ignored.
            adapter = RowAdapter.episodes(context, anime.episodes) { position ->
                (activity as? OnEpisodeChangedListener)?.onChangedEpisode(position)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(anime: Anime) = ChooseEpisodeFragment().apply {
            // Arguments survive fragment recreation, unlike constructor parameters, so the anime
            // is still there after a configuration change.
            arguments = Bundle().apply { putParcelable("anime", anime) }
        }
    }
}
