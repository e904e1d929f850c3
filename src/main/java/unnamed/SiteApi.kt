package unnamed

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.model.LinkPlay

/**
 * A Retrofit service of one site, with the site's headers and cookies as AnimeApiProvider sends
 * them. Endpoint paths are relative to the site url.
 */
fun <T> siteApi(site: String, service: Class<T>): T = Retrofit.Builder()
    .baseUrl("$site/")
    .client(
        OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor(site, false))
            .addInterceptor(CookieInterceptor(site))
            .build()
    )
    .build()
    .create(service)

/**
 * A link of this loader's source: an .mp4 or .m3u8 url plays as it is, any other is an embed page
 * that a provider resolves.
 */
fun Loader.sourceLink(url: String, referer: String, isDub: Boolean): LinkPlay {
    val direct = url.contains("\\.(mp4|m3u8)\\b".toRegex())
    return LinkPlay(url, "[" + getSource().animeSourceCode + "][" + url.hostOf() + "]", referer = referer,
        isFromWebView = !direct, isAlternate = isDub, isM3U8 = url.contains(".m3u8"))
}
