/*
 * Small player helpers. The settings live in a private "player" preferences file and cover
 * quality, gestures, auto-play and orientation. A load timer, a duration formatter and device size
 * checks complete the set. AutoPlayChecker combines the auto-play setting with the activity's
 * state; the rest stand alone.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.SystemClock
import xyz.valroto.animefree.utils.ScreenOrientationPlayer

/** The player's settings. */
object PlayerPrefs {
    /**
     * Opened on each call; the setters write asynchronously with apply.
     */
    private fun prefs(context: Context) = context.getSharedPreferences("player", Context.MODE_PRIVATE)

    /** HD (the lowest link of 720p or more) rather than SD (the lowest of 360p or more); HD by default. */
    @JvmStatic
    fun isHighQualityPreferred(context: Context) = prefs(context).getBoolean("high_quality", true)

    @JvmStatic
    fun setHighQualityPreferred(context: Context, value: Boolean) = prefs(context).edit().putBoolean("high_quality", value).apply()

    @JvmStatic
    fun isBrightnessGestureEnabled(context: Context) = prefs(context).getBoolean("brightness_gesture", true)

    @JvmStatic
    fun isVolumeGestureEnabled(context: Context) = prefs(context).getBoolean("volume_gesture", true)

    @JvmStatic
    fun isAutoPlayEnabled(context: Context) = prefs(context).getBoolean("auto_play", true)

    /**
     * An unknown stored name makes valueOf throw IllegalArgumentException; when nothing is stored
     * the result is LANDSCAPE.
     */
    @JvmStatic
    fun getScreenOrientation(context: Context): ScreenOrientationPlayer =
        ScreenOrientationPlayer.valueOf(prefs(context).getString("orientation", null) ?: ScreenOrientationPlayer.LANDSCAPE.name)

    @JvmStatic
    fun setScreenOrientation(context: Context, orientation: ScreenOrientationPlayer) =
        prefs(context).edit().putString("orientation", orientation.name).apply()
}

/**
 * A context that is not an Activity counts as not finishing, so only the setting decides.
 */
object AutoPlayChecker {
    /** Playback may start by itself: auto play is on and the screen is not closing. */
    @JvmStatic
    fun canAutoPlay(context: Context) = PlayerPrefs.isAutoPlayEnabled(context) && (context as? Activity)?.isFinishing != true
}

/** Logs how long a load took, from start() to stop(). */
class LoadTracker {
    private var startTime = 0L

    fun start() {
        startTime = SystemClock.elapsedRealtime()
    }

    fun stop() {
        if (startTime > 0) Logger.debug("LoadTracker", "loaded in ${SystemClock.elapsedRealtime() - startTime} ms")
        // Reset after each stop, so a second stop, or one without a start, logs nothing.
        startTime = 0
    }
}

object TimeFormatter {
    /** ms as "mm:ss", or "h:mm:ss" from one hour on; e.g. 75_000 gives "01:15". */
    @JvmStatic
    fun format(time: Long): String {
        // Negative times clamp to "00:00"; 3_725_000 ms is 3725 s, which gives "1:02:05".
        val seconds = time.coerceAtLeast(0) / 1000
        return if (seconds >= 3600) String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}

object DeviceUtils {
    private fun dimen(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        // 0 when the platform defines no dimension of that name.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context) = dimen(context, "status_bar_height")

    @JvmStatic
    fun getNavigationBarHeight(context: Context) = dimen(context, "navigation_bar_height")

    /**
     * The mask is applied before the comparison, and SCREENLAYOUT_SIZE_XLARGE is above LARGE, so
     * both sizes count.
     */
    @JvmStatic
    fun isTablet(context: Context) = context.resources.configuration.smallestScreenWidthDp >= 600 ||
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
