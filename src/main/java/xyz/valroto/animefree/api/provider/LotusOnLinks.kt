/*
 * Adapts a LinkCallback to a (List<LinkPlay>) -> Unit by forwarding each list to onLinks.
 */
package xyz.valroto.animefree.api.provider

import unnamed.LinkCallback

import xyz.valroto.animefree.model.LinkPlay

class LotusOnLinks(private val callback: LinkCallback): (List<LinkPlay>) -> Unit {
    override fun invoke(links: List<LinkPlay>) {
        callback.onLinks(links)
    }
}
