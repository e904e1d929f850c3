/*
 * Fixed browser User-Agent strings, one desktop Chrome and one Android Chrome, picked by a flag.
 * getDefault returns the desktop one.
 */
package unnamed

object UserAgents {
    private const val DESKTOP =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.110 Safari/537.36"
    private const val MOBILE =
        "Mozilla/5.0 (Linux; Android 10; SM-G973F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.104 Mobile Safari/537.36"

    @JvmStatic
    fun getUserAgent(mobile: Boolean): String = if (mobile) MOBILE else DESKTOP

    @JvmStatic
    fun getDefault(): String = getUserAgent(false)
}
