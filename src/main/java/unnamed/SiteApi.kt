/*
 * Shared plumbing for the site scrapers. siteApi builds a Retrofit service whose OkHttp client
 * adds a site's headers and, optionally, its cookies. SiteClient holds one such service per
 * source, built on first use. DetailsLoader and MetadataLoader fill episode lists from
 * fetchDetails. sourceLink turns a found url into a labelled LinkPlay, telling direct media apart
 * from pages that need a WebView.
 */
package unnamed

import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay

/**
 * A Retrofit service of one site, with the site's headers and (when keepCookies) cookies as
 * AnimeApiProvider sends them. Endpoint paths are relative to baseUrl, by default the site url.
 */
fun <T> siteApi(site: String, service: Class<T>, baseUrl: String = "$site/", keepCookies: Boolean = true): T {
    // OkHttp runs application interceptors in the order they are added, so the header interceptor
    // runs before the cookie one on each request.
    val client = OkHttpClient.Builder().addInterceptor(HeaderInterceptor(site, false))
    if (keepCookies) client.addInterceptor(CookieInterceptor(site))
    // No converter factory is added, so the services can only declare raw ResponseBody results (or
    // the other types Retrofit handles built in).
    return Retrofit.Builder().baseUrl(baseUrl).client(client.build()).build().create(service)
}

/** A site's client: the url of its source and, built on first use, its siteApi service. */
abstract class SiteClient<T>(private val source: AnimeSource, private val service: Class<T>) {
    /**
     * Read from the source on every access, so a changed server setting shows here. The client
     * below, however, keeps the url it was first built with.
     */
    val baseUrl: String get() = source.url

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first uses still build only one
     * service.
     */
    protected val client: T by lazy { siteApi(baseUrl, service) }
}

/** A loader whose fetchDetails sets the anime's episodes. */
abstract class DetailsLoader : Loader() {
    /**
     * Episodes already on the anime are reused; only an empty list costs a details fetch.
     */
    override fun loadEpisodes(anime: Anime, episodeId: String?): List<Episode> =
        anime.episodes.ifEmpty { fetchDetails(anime).episodes }
}

/**
 * A metadata source without links. Its episodes are 1..N, ids "1".."N" (which the other sources'
 * episode ids match) at the anime url + episodePath + N; fetchSuggestions gives the related anime.
 */
abstract class MetadataLoader(private val episodePath: String) : Loader() {
    override fun loadEpisodes(anime: Anime, episodeId: String?): List<Episode> {
        // A count of 0 or less triggers a details fetch. If that also gives 0, the range 1..0 is
        // empty and so is the list. For example, count 3 with episodePath "/episode/" gives
        // url+"/episode/1" with id "1", up to url+"/episode/3" with id "3".
        val count = if (anime.episodeCount > 0) anime.episodeCount else fetchDetails(anime).episodeCount
        return (1..count).map { Episode(anime.url + episodePath + it, it.toString()) }
    }

    /**
     * fromCallable defers the fetch until subscription, and a thrown exception reaches the
     * subscriber as an error.
     */
    override fun fetchSuggestions(anime: Anime): Observable<List<Anime>> =
        Observable.fromCallable { anime.suggestions.ifEmpty { fetchDetails(anime).suggestions } }
}

/**
 * A link of this loader's source: an .mp4 or .m3u8 url plays as it is, any other is an embed page
 * that a provider resolves.
 */
fun Loader.sourceLink(url: String, referer: String, isDub: Boolean): LinkPlay {
    // The \b after the extension makes "a.mp4?x=1" count as direct but not "a.mp4x". Anything not
    // direct is opened through a WebView.
    val direct = url.contains("\\.(mp4|m3u8)\\b".toRegex())
    return LinkPlay(url, "[" + getSource().animeSourceCode + "][" + url.hostOf() + "]", referer = referer,
        isFromWebView = !direct, isAlternate = isDub, isM3U8 = url.contains(".m3u8"))
}
