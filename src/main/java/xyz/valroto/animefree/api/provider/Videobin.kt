/*
 * Resolves a Videobin link from an existing LinkPlay, reusing its link, label, referer and
 * alternate flag.
 */
package xyz.valroto.animefree.api.provider

import unnamed.LinkCallback
import xyz.valroto.animefree.model.LinkPlay

object Videobin {

    fun parseLinks(play: LinkPlay, callback: LinkCallback) {
        EmbedPages.parseLinks(play.link, play.label, play.referer, play.isAlternate, callback)
    }

}
