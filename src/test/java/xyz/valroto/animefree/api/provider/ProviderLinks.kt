/*
 * Blocking helpers over Loader's callback-based link loading. awaitLinks keeps the first list that
 * its accept predicate passes. It idles Robolectric's main looper every 10 ms for up to 15
 * seconds, and the !! throws if no list came in time. dispatchLinks finds the private dispatchLink
 * by name and accepts the first list, even an empty one.
 */
package xyz.valroto.animefree.api.provider

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.LinkCallback
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.model.LinkPlay

/** The first list [start]'s callback gets that [accept]s. */
fun awaitLinks(accept: (List<LinkPlay>) -> Boolean, start: (LinkCallback) -> Unit): List<LinkPlay> {
    var result: List<LinkPlay>? = null
    // The null check keeps the first accepted list even if later callbacks also pass.
    start(LinkCallback { if (result == null && accept(it)) result = it })
    val end = System.currentTimeMillis() + 15000
    while (result == null && System.currentTimeMillis() < end) {
        // Idling runs the tasks posted to the main looper, so callbacks posted there reach the
        // loop.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return result!!
}

/** The links Loader's dispatchLink gives [play]. */
fun dispatchLinks(play: LinkPlay): List<LinkPlay> {
    val dispatch = Loader.Companion::class.java.declaredMethods.first { it.name == "dispatchLink" }.apply { isAccessible = true }
    return awaitLinks({ true }) { dispatch.invoke(Loader.Companion, RuntimeEnvironment.getApplication(), play, it) }
}
