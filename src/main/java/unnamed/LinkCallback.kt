/*
 * A fun interface, so Kotlin lambdas can be passed wherever a LinkCallback is expected.
 */
package unnamed

import xyz.valroto.animefree.model.LinkPlay

/**
 * Receives the links a source or provider found; an empty list when it found none.
 */
fun interface LinkCallback {
    fun onLinks(links: List<LinkPlay>)
}
