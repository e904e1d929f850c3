/*
 * All entry points funnel into write: log(tag, msg) and debug give identical DEBUG lines, while
 * log, logException, logError and error with a Throwable log its text and stack trace at ERROR.
 */
package unnamed

import android.util.Log

/**
 * The app's log. Outside Android (plain JVM tests) it writes to stderr.
 */
object Logger {

    @JvmStatic
    fun log(tag: String, msg: String) = write(Log.DEBUG, tag, msg)

    @JvmStatic
    fun log(t: Throwable) = error(t)

    @JvmStatic
    fun debug(tag: String, msg: String) = write(Log.DEBUG, tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String) = write(Log.ERROR, tag, msg)

    @JvmStatic
    fun error(t: Throwable) = write(Log.ERROR, "Error", t.toString() + "\n" + t.stackTraceToString())

    @JvmStatic
    fun logException(t: Throwable) = error(t)

    @JvmStatic
    fun logError(t: Throwable) = error(t)

    private fun write(priority: Int, tag: String, msg: String) {
        try {
            Log.println(priority, tag, msg)
        } catch (e: Throwable) {
            // The fallback line drops the priority and prints "tag: msg".
            System.err.println("$tag: $msg")
        }
    }
}
