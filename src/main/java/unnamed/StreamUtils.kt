/*
 * Reads a whole stream as UTF-8 text and closes it, even when reading fails.
 */
package unnamed

import java.io.InputStream

object StreamUtils {
    @JvmStatic
    fun readString(input: InputStream): String = input.use { it.readBytes().toString(Charsets.UTF_8) }
}
