/*
 * An error handler that takes any Throwable and returns without acting on it.
 */
package xyz.valroto.animefree.api.provider

object LotusOnError : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {

    }
}
