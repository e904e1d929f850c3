package xyz.valroto.animefree.api.provider

import unnamed.c01

object LotusParseLinks3 : c01<Throwable, Unit> {
    override fun invoke(it: Throwable) {

    }
}
