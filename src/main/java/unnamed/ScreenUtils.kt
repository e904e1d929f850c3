/*
 * Small UI helpers the screens share: a cheap blur for background bitmaps, a theme colour lookup,
 * the premium and ad checks that decide what content screens and native ads show, and the last
 * search keyword, kept through Prefs under one key.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.util.TypedValue
import xyz.valroto.animefree.utils.AppConfig

/**
 * Key under which Prefs holds the last search keyword; searchTerm and saveSearchTerm must both use
 * it.
 */
private const val SEARCH_TERM = "search_term"

/** A soft copy of bitmap, for backgrounds: shrunk 16 times and scaled back with filtering. */
fun blur(bitmap: Bitmap, context: Context): Bitmap {
    // Dividing by 16 gives 0 for a side under 16 px, and createScaledBitmap rejects a zero size,
    // so each side is kept at least 1. For example, 1000x10 becomes 62x1.
    val small = Bitmap.createScaledBitmap(bitmap, (bitmap.width / 16).coerceAtLeast(1), (bitmap.height / 16).coerceAtLeast(1), true)
    // Scaling the tiny copy back to full size with filtering smears the detail that was dropped,
    // and that smear is the blur.
    return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
}

/** The colour a theme attribute of context resolves to. */
fun resolveColor(context: Context, attr: Int): Int {
    val value = TypedValue()
    // With resolveRefs true, an attribute that points at another resource is followed down to its
    // final value before data is read.
    context.theme.resolveAttribute(attr, value, true)
    return value.data
}

/** Whether the content screens show the watch features (episodes, play, genres...) to this user. */
fun isUserAllowed(): Boolean = AdsPrefs.isAdsAllowed()

/** The native ad offers its "remove ads" button only to non-premium users while ads are on. */
fun shouldShowRemoveAd(): Boolean = !AdsPrefs.isPremium() && AppConfig.isNativeAdsEnabled()

/** The last keyword searched in SearchActivity, "" before the first search. */
fun searchTerm(): String = Prefs.load(SEARCH_TERM)

/**
 * Prefs.save takes the value first and the key second.
 */
fun saveSearchTerm(keyword: String) = Prefs.save(keyword, SEARCH_TERM)

/**
 * toHex uses %08X, which pads to eight upper-case hex digits so alpha always appears. For example,
 * 0xFF00FF00 gives "#FF00FF00", and a negative Int prints its two's-complement bits.
 */
object ColorUtils {
    /** "#AARRGGBB" */
    @JvmStatic
    fun toHex(color: Int): String = String.format("#%08X", color)
}
