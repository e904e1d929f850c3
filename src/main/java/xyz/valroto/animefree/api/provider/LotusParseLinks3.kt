package xyz.valroto.animefree.api.provider

object LotusParseLinks3 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {

    }
}
