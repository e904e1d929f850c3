/*
 * Fills in default request headers for one site's OkHttp client before the request proceeds. Each
 * header is added only when absent, so a Referer or Cookie passed with a call wins over these
 * defaults. The secondary constructors differ only in their defaults: Origin on, and the desktop
 * user agent unless mobile is set or an agent is given.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends Referer "<site>/", Origin "<site origin>" (unless sendOrigin is false) and a User-Agent,
 * each only when the request lacks it. mobile picks the mobile user agent. The cookies stored for
 * the site (by CookieInterceptor) go as the Cookie header, unless the request has its own.
 */
class HeaderInterceptor(
    private val site: String,
    private val mobile: Boolean,
    private val sendOrigin: Boolean,
    private val userAgent: String
) : Interceptor {

    constructor(site: String) : this(site, false, true, UserAgents.getUserAgent(false))

    constructor(site: String, mobile: Boolean) : this(site, mobile, true, UserAgents.getUserAgent(mobile))

    constructor(site: String, userAgent: String) : this(site, false, true, userAgent)

    constructor(site: String, mobile: Boolean, sendOrigin: Boolean) :
        this(site, mobile, sendOrigin, UserAgents.getUserAgent(mobile))

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (request.header("Referer") == null) builder.header("Referer", site.trimEnd('/') + "/")
        if (sendOrigin && request.header("Origin") == null) builder.header("Origin", site.originOf().ifEmpty { site })
        if (request.header("User-Agent") == null) builder.header("User-Agent", userAgent)
        val cookie = Prefs.load(site)
        // Keyed by the exact site string; Prefs.load gives "" when nothing is stored, and then no
        // header is added.
        if (cookie.isNotEmpty() && request.header("Cookie") == null) builder.header("Cookie", cookie)
        return chain.proceed(builder.build())
    }
}
