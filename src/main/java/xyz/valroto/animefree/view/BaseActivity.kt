/*
 * Shared base for the app's activities. It offers status-bar coloring, either from a packed color
 * int or from a hex string run through Color.parseColor, and a playback-speed picker over the
 * fixed SPEEDS list.
 */
package xyz.valroto.animefree.view

import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import xyz.valroto.animefree.R

open class BaseActivity : AppCompatActivity() {

    fun applyStatusBarColor(color: Int) {
        window.statusBarColor = color
    }

    /** hex is "#AARRGGBB" or "#RRGGBB". */
    fun setStatusBarTint(hex: String) = applyStatusBarColor(Color.parseColor(hex))

    fun showPlaybackSpeedDialog(current: Float, onSelected: (Float) -> Unit) {
        MaterialDialog(this).show {
            title(text = getString(R.string.playback_speed) + " (${current}X)")
            // The tapped row's index is read back out of SPEEDS, the list the labels were built
            // from, so label and value always match; for example, index 4 reports 1.5f.
            listItems(items = SPEEDS.map { "${it}X" }) { _, index, _ -> onSelected(SPEEDS[index]) }
        }
    }

    companion object {
        val SPEEDS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
    }
}
