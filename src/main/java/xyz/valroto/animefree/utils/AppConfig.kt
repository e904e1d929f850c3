/*
 * Fixed app settings and the URL rewrite used by providers, exposed to Java as static methods
 * through @JvmStatic.
 */
package xyz.valroto.animefree.utils

import xyz.valroto.animefree.api.AnimeSource

/**
 * App settings. The system property "animefree.server" points every site url at the stub server.
 */
object AppConfig {

    /**
     * Unset: the url as it is. Set: "<server>/<host><rest>", e.g. "https://gogoanime.film/a?b"
     * gives "http://127.0.0.1:41234/gogoanime.film/a?b".
     */
    @JvmStatic
    fun serverUrl(url: String): String {
        // Read on every call, so setting the property at runtime affects the next URL built.
        val server = System.getProperty("animefree.server")
        if (server.isNullOrEmpty()) return url
        // Only the scheme is dropped, so host, port, path and query all become the server path; a
        // url without :// is appended whole.
        val rest = url.substringAfter("://")
        // trimEnd prevents a double slash when the property ends with /.
        return server.trimEnd('/') + "/" + rest
    }

    /**
     * No source is excluded; the ad switches below all return true and the ids are fixed strings.
     */
    @JvmStatic
    fun excludedSources(): Collection<AnimeSource> = emptyList()

    @JvmStatic
    fun isAdsEnabled(): Boolean = true

    @JvmStatic
    fun interstitialAdId(): String = "980088190"

    @JvmStatic
    fun isPlayerBannerEnabled(): Boolean = true

    @JvmStatic
    fun getPlayerBannerId(): String = "980088189"

    @JvmStatic
    fun isExitAdEnabled(): Boolean = true

    @JvmStatic
    fun isNativeAdsEnabled(): Boolean = true

    @JvmStatic
    fun bannerId(): String = "980088188"

    @JvmStatic
    fun isInteractiveAdEnabled(): Boolean = true

    @JvmStatic
    fun interactiveAdKeyword(): List<String> = emptyList()

    @JvmStatic
    fun interactiveAdId(): String = "adfly-interactive-1"

    @JvmStatic
    fun isTopBannerEnabled(): Boolean = true

    @JvmStatic
    fun isBottomBannerEnabled(): Boolean = true
}
