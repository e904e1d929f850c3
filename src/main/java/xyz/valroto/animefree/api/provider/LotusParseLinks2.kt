package xyz.valroto.animefree.api.provider

import unnamed.LinkCallback

import xyz.valroto.animefree.model.LinkPlay

class LotusParseLinks2(private val callback: LinkCallback): (List<LinkPlay>) -> Unit {
    override fun invoke(it: List<LinkPlay>) {
        callback.onLinks(it)
    }
}
