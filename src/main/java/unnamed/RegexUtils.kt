/*
 * Static forwarders for Java over TextExt's string extensions; @JvmOverloads adds Java overloads
 * that fill in the defaulted trailing parameters.
 */
package unnamed

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The regex and url helpers for Java callers and Kotlin code that names them; each forwards to the
 * extensions in TextExt.kt.
 */
object RegexUtils {

    /**
     * Group 1 and "" are the defaults when a Java caller omits them.
     */
    @JvmStatic
    @JvmOverloads
    fun findGroup(text: String, regex: String, group: Int = 1, default: String = ""): String =
        text.findGroup(regex, group, default)

    /** The whole first match, or [default]. */
    @JvmStatic
    @JvmOverloads
    fun findMatch(text: String, regex: String, default: String = ""): String = text.findFirst(regex).ifEmpty { default }

    @JvmStatic
    fun originOf(url: String): String = url.originOf()

    /** The url up to and including its last "/", e.g. "https://a/b/c.m3u8" gives "https://a/b/". */
    @JvmStatic
    fun getBaseUrl(url: String): String = url.substringBefore('?').substringBeforeLast('/') + "/"

    @JvmStatic
    fun toIntOr(text: String, default: Int): Int = text.findInt(default)

    @JvmStatic
    fun getHost(url: String): String = url.hostOf()

    /**
     * toMediaType throws IllegalArgumentException when contentType is not a valid media type.
     */
    @JvmStatic
    fun toRequestBody(json: String, contentType: String): RequestBody = json.toRequestBody(contentType.toMediaType())
}
