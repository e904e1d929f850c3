/*
 * A gesture listener that owns its own GestureDetector. The owner feeds raw touch events to
 * onTouchEvent, which passes them to the detector and also watches for the finger lifting, because
 * the detector reports no end of a scroll. mode is chosen once per gesture, on the first scroll
 * step, and stays fixed until release. seekOffset, startVolume and startBrightness keep the
 * gesture's starting state, so each step is computed from the total drag rather than summed up
 * step by step.
 */
package xyz.valroto.animefree.view.widget

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import com.devbrackets.android.exomedia.ui.widget.VideoView
import kotlin.math.abs

/**
 * Touch gestures on the player: a horizontal drag seeks (up to 90 s across the view's width, applied
 * on release), a vertical drag on the left half sets the window brightness, on the right half the
 * music volume; a single tap toggles the controls.
 */
class HandleGesturePlayer(
    private val activity: Activity,
    private val videoView: VideoView,
    private val listener: GestureListener
) : GestureDetector.SimpleOnGestureListener() {

    interface GestureListener {
        fun onSeekChanged(position: Long, offset: Int)
        fun onSeekFinished()
        fun onBrightnessChanged(brightness: Int)
        fun onVolumeChanged(volume: Int)
        fun onSingleTap()
    }

    private enum class Mode { NONE, SEEK, BRIGHTNESS, VOLUME }

    private val detector = GestureDetector(activity, this)
    private val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var mode = Mode.NONE
    private var seekOffset = 0
    private var startVolume = 0
    private var startBrightness = 0.5f

    fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = detector.onTouchEvent(event)
        // Release or cancel ends the gesture. Only a seek takes effect here, since brightness and
        // volume are applied live while scrolling.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            if (mode == Mode.SEEK) {
                videoView.seekTo(seekTarget())
                listener.onSeekFinished()
            }
            mode = Mode.NONE
        }
        return handled
    }

    override fun onDown(e: MotionEvent): Boolean {
        // Resetting on every press keeps a previous gesture's mode and offset out of the new one.
        // Returning true lets onTouchEvent report the press as handled.
        mode = Mode.NONE
        seekOffset = 0
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        listener.onSingleTap()
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // Without a start event the drag can't be measured, so this step is left unhandled.
        val start = e1 ?: return false
        val deltaX = e2.x - start.x
        // The sign is flipped so that dragging up gives a positive delta, which raises brightness
        // or volume.
        val deltaY = start.y - e2.y
        // Floored at 1 so that a view not yet laid out never causes a division by zero.
        val width = videoView.width.coerceAtLeast(1)
        val height = videoView.height.coerceAtLeast(1)
        if (mode == Mode.NONE) {
            mode = when {
                // The axis with more travel decides; for example, 40 px right and 10 px up is a
                // seek. A tie goes to brightness or volume.
                abs(deltaX) > abs(deltaY) -> Mode.SEEK
                start.x < width / 2 -> Mode.BRIGHTNESS
                else -> Mode.VOLUME
            }
            // Read only when the mode is chosen, so every later step adds to the gesture's
            // starting level.
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val brightness = activity.window.attributes.screenBrightness
            // A negative screenBrightness means the window follows the system setting; in that
            // case the drag starts from 0.5.
            startBrightness = if (brightness < 0) 0.5f else brightness
        }
        when (mode) {
            Mode.SEEK -> {
                // Proportional to the drag across the width. On a 1000 px view, 250 px right gives
                // 22500 ms and the full width gives 90000 ms; leftward drags are negative.
                seekOffset = (deltaX / width * MAX_SEEK).toInt()
                listener.onSeekChanged(seekTarget(), seekOffset)
            }
            Mode.BRIGHTNESS -> {
                // A full view height changes brightness by 1.0, and the value never drops below
                // 0.01. For example, starting from 0.5, dragging up half the height reaches 1.0.
                val brightness = (startBrightness + deltaY / height).coerceIn(0.01f, 1f)
                // The attributes are assigned back because the window applies changes only when
                // they are set, not when the returned object is edited.
                activity.window.attributes = activity.window.attributes.apply { screenBrightness = brightness }
                listener.onBrightnessChanged((brightness * 100).toInt())
            }
            Mode.VOLUME -> {
                val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
                // A full-height drag spans the whole range. For example, with a maximum of 15 and
                // a start of 5, dragging up a third of the height gives 10.
                val volume = (startVolume + deltaY / height * max).toInt().coerceIn(0, max)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
                // Reported as a whole percentage: 10 of 15 gives 66.
                listener.onVolumeChanged(volume * 100 / max)
            }
            Mode.NONE -> Unit
        }
        return true
    }

    /**
     * Clamped to 0 through the duration. A negative duration is treated as 0, which pins the
     * target at 0.
     */
    private fun seekTarget(): Long = (videoView.currentPosition + seekOffset).coerceIn(0, videoView.duration.coerceAtLeast(0))

    companion object {
        // In milliseconds, the unit that seekTarget adds to the current position.
        const val MAX_SEEK = 90_000
    }
}
