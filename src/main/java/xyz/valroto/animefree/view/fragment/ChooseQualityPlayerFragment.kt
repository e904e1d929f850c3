/*
 * A single-choice dialog over the links passed to newInstance. Labels come from linkLabel in list
 * order, so the index given to the quality callback points into the same list the caller supplied.
 * The caller sets the callbacks after creation.
 */
package xyz.valroto.animefree.view.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import unnamed.linkLabel
import xyz.valroto.animefree.R
import xyz.valroto.animefree.model.LinkPlay

/** Lists the links of an episode by quality, the playing one checked; a tap reports its index. */
class ChooseQualityPlayerFragment : DialogFragment() {
    /**
     * Both callbacks start as no-ops, so a dialog shown without them does nothing on a tap or on
     * dismiss.
     */
    private var qualityListener: (Int) -> Unit = {}
    private var dismissListener: () -> Unit = {}

    fun setOnQualitySelected(listener: (Int) -> Unit) {
        qualityListener = listener
    }

    fun setOnDismiss(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // links must come through newInstance; if the argument is missing, creation fails here.
        val links = requireArguments().getParcelableArrayList<LinkPlay>("links")!!
        val labels = links.map(::linkLabel)
        // Choosing a row reports its index but does not itself close the dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.quality)
            .setSingleChoiceItems(labels.toTypedArray(), requireArguments().getInt("selected")) { _, which -> qualityListener(which) }
            .create()
    }

    /**
     * The dismiss callback runs after the base class has handled the dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener()
    }

    companion object {
        @JvmStatic
        fun newInstance(links: ArrayList<LinkPlay>, selected: Int) = ChooseQualityPlayerFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("links", links)
                putInt("selected", selected)
            }
        }
    }
}
