/*
 * Provides the base for per-site anime loaders and a shared dispatcher that turns found stream
 * pages into playable links. Subclasses supply search, details, episode lists and link extraction,
 * and the base wraps these blocking calls in Observables that do the work on subscribe. The
 * companion loadLinks sends one episode request to the anime's own source and, on unmetered
 * networks, to the default sources. Each loader finds a matching title, narrows the episodes and
 * emits link lists. On the main thread, lists with a web-view link have their first link routed by
 * URL pattern to a provider, once per URL until clearLoadedUrls runs.
 */
package xyz.valroto.animefree.api

import android.content.Context

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import unnamed.AllanimeLoader
import unnamed.Anime7Loader
import unnamed.Anime8Loader
import unnamed.AnilistLoader
import unnamed.AnimedaoLoader
import unnamed.AnimehayLoader
import unnamed.AnimeakiLoader
import unnamed.AnimensionLoader
import unnamed.AnimepaheLoader
import unnamed.AnimeUltimaLoader
import unnamed.AniwatcherLoader
import unnamed.CrunchyrollLoader
import unnamed.GogoanimeLoader
import unnamed.KickassAnimeLoader
import unnamed.KissanimeLoader
import unnamed.LinkCallback
import unnamed.LoklokLoader
import unnamed.Logger
import unnamed.MasteraniLoader
import unnamed.NetworkUtils
import unnamed.Site123AnimesLoader
import unnamed.Site9AnimeLoader
import unnamed.StreamaniLoader
import unnamed.TheWatchCartoonOnlineLoader
import unnamed.WcostreamLoader
import unnamed.YoutubeProvider
import unnamed.YugenLoader
import unnamed.findGroup

import xyz.valroto.animefree.api.animefrenzy.AnimefrenzyLoader
import xyz.valroto.animefree.api.myanimelist.MyanimelistLoader
import xyz.valroto.animefree.api.nightanime.NightanimeLoader
import xyz.valroto.animefree.api.provider.Anishin
import xyz.valroto.animefree.api.provider.Betaplayer
import xyz.valroto.animefree.api.provider.Blogger
import xyz.valroto.animefree.api.provider.Cdnlow
import xyz.valroto.animefree.api.provider.Clipwatching
import xyz.valroto.animefree.api.provider.Cloud9
import xyz.valroto.animefree.api.provider.Cloudvideo
import xyz.valroto.animefree.api.provider.Dailymotion
import xyz.valroto.animefree.api.provider.DoodTo
import xyz.valroto.animefree.api.provider.Facebruek
import xyz.valroto.animefree.api.provider.Fembed
import xyz.valroto.animefree.api.provider.Gogoplay
import xyz.valroto.animefree.api.provider.Gogostream
import xyz.valroto.animefree.api.provider.Goload
import xyz.valroto.animefree.api.provider.GoogleDrive
import xyz.valroto.animefree.api.provider.Gounlimited
import xyz.valroto.animefree.api.provider.Jetload
import xyz.valroto.animefree.api.provider.Membed
import xyz.valroto.animefree.api.provider.Mixdrop
import xyz.valroto.animefree.api.provider.Moekawaii
import xyz.valroto.animefree.api.provider.Mp4Upload
import xyz.valroto.animefree.api.provider.Mp4sh
import xyz.valroto.animefree.api.provider.Ninjastream
import xyz.valroto.animefree.api.provider.OkRu
import xyz.valroto.animefree.api.provider.Openstream
import xyz.valroto.animefree.api.provider.PinkBirdV2
import xyz.valroto.animefree.api.provider.Playdrive
import xyz.valroto.animefree.api.provider.Playtube
import xyz.valroto.animefree.api.provider.Rovideo
import xyz.valroto.animefree.api.provider.SapphireDuck
import xyz.valroto.animefree.api.provider.Sbembed
import xyz.valroto.animefree.api.provider.Sendvid
import xyz.valroto.animefree.api.provider.Streamium
import xyz.valroto.animefree.api.provider.Streamlare
import xyz.valroto.animefree.api.provider.Streamsb
import xyz.valroto.animefree.api.provider.Streamtape
import xyz.valroto.animefree.api.provider.Streamx
import xyz.valroto.animefree.api.provider.Supervideo
import xyz.valroto.animefree.api.provider.Upstream
import xyz.valroto.animefree.api.provider.Uptostream
import xyz.valroto.animefree.api.provider.Videobin
import xyz.valroto.animefree.api.provider.Vidlox
import xyz.valroto.animefree.api.provider.Vidnext
import xyz.valroto.animefree.api.provider.Vidoo
import xyz.valroto.animefree.api.provider.Vidoza
import xyz.valroto.animefree.api.provider.Vidstream
import xyz.valroto.animefree.api.provider.Vidstreaming
import xyz.valroto.animefree.api.provider.Vodstream
import xyz.valroto.animefree.api.provider.Yare
import xyz.valroto.animefree.api.provider.Yfvf
import xyz.valroto.animefree.api.provider.Yourupload
import xyz.valroto.animefree.api.provider.ZippyShare
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay
import xyz.valroto.animefree.model.Trailer
import xyz.valroto.animefree.utils.AppConfig

/**
 * Subclasses must implement loadEpisodes, searchAnime, getSource and fetchDetails; the other hooks
 * have defaults that emit nothing, return empty lists or compare fields directly.
 */
abstract class Loader {
    private val tag = this.javaClass.simpleName

    /**
     * Calls loadEpisodes with a null episodeId on each subscription, emits its one result and
     * completes; an exception thrown by loadEpisodes inside Observable.create reaches the
     * subscriber as onError.
     */
    fun fetchEpisodes(anime: Anime): Observable<List<Episode>> {
        return Observable.create { emitter ->
            emitter.onNext(loadEpisodes(anime, null))
            emitter.onComplete()
        }
    }

    /**
     * episodeId is null when called from fetchEpisodes, and is the raw episode's id when loadLinks
     * calls it for an anime found on a different source.
     */
    abstract fun loadEpisodes(anime: Anime, episodeId: String?): List<Episode>

    // Never emits unless overridden
    open fun fetchSuggestions(anime: Anime): Observable<List<Anime>> {
        // Observable.create with an empty body neither emits nor completes, so a subscriber simply
        // waits until it disposes.
        return Observable.create { }
    }

    /**
     * Follows the same pattern as fetchEpisodes: on subscribe it runs searchAnime with the default
     * empty malId, emits one list and completes.
     */
    fun searchObservable(keyword: String): Observable<List<Anime>> {
        return Observable.create { emitter ->
            emitter.onNext(searchAnime(keyword))
            emitter.onComplete()
        }
    }

    /**
     * loadLinks passes, as malId, the digits after "anime/" in the raw URL, e.g. ".../anime/21"
     * gives "21".
     */
    abstract fun searchAnime(keyword: String, malId: String = ""): List<Anime>

    // Never emits unless overridden
    open fun emptyAnime(): Observable<Anime> {
        return Observable.create { }
    }

    /**
     * Milliseconds. The companion loadLinks hands this to delay() with TimeUnit.MILLISECONDS for this
     * loader's request.
     */
    open fun getRequestDelay(): Long {
        return 0
    }

    /**
     * Emits one list for each chosen episode, then completes; an index outside animeRaw.episodes
     * throws inside create, which ends the stream with onError instead.
     */
    fun loadLinks(animeRaw: Anime, index: Int): Observable<List<LinkPlay>> {
        return Observable.create { emitter ->
            if (getSource() == animeRaw.source) {
                emitLinks(animeRaw.episodes[index], animeRaw, emitter)
            } else {
                // The anime belongs to another source: look it up on this one first
                // Searches by the lowercased name. The first candidate to pass title, type and
                // year checks is used.
                val fallback = findMatch(
                    animeRaw,
                    this.searchAnime(animeRaw.title.lowercase(), animeRaw.url.findGroup("anime\\/(\\d+)", 1))
                )
                Logger.debug("Loader", fallback.toString())

                // The let block ends with an if/else that yields Unit, which is never null, so the
                // run branch executes only when findMatch returned null.
                fallback?.let { anime ->
                    var episodes = loadEpisodes(anime, animeRaw.episodes[index].id)
                    Logger.debug("Loader", episodes.toString())
                    if (episodes.isNotEmpty()) {
                        // Movies skip filtering, so links are emitted for every episode returned
                        // for a movie.
                        if (!anime.isMovie) {
                            // The default filterEpisodes keeps only episodes whose id equals the
                            // raw episode's id; overrides may also use the offset.
                            episodes = filterEpisodes(
                                animeRaw.episodes[index],
                                episodes,
                                animeRaw.episodeOffset
                            )
                        }
                        if (episodes.isNotEmpty()) {
                            // Each episode produces its own onNext through emitLinks, so a single
                            // subscription may deliver several lists.
                            episodes.forEach { episode -> emitLinks(episode, anime, emitter) }
                        } else {
                            // An empty list is emitted in this and the two other no-result
                            // branches; the companion loadLinks drops empty lists, so these only
                            // show that this source ended without links.
                            emitter.onNext(emptyList())
                        }
                    } else {
                        emitter.onNext(emptyList())
                    }
                } ?: run {
                    emitter.onNext(emptyList())
                }
            }
            // Reached in every branch that returns normally, so the stream always completes unless
            // an exception was thrown.
            emitter.onComplete()
        }
    }

    /**
     * Walks the candidates in search order and returns the first one whose details pass all three
     * checks. fetchDetails is called only after the title check passes, so it runs once per
     * title-matching candidate. The value returned is the fetched details, not the search entry.
     * Example: candidate A has a different title and is skipped without fetching; B matches the
     * title, but its details say movie while the raw anime is a series, so it is skipped; C passes
     * all three checks and its details are returned.
     */
    fun findMatch(anime: Anime, list: List<Anime>): Anime? {
        for (candidate in list) {
            if (isSameTitle(anime, candidate)) {
                val details = fetchDetails(candidate)
                if (isSameType(anime, details)) {
                    if (isSameYear(anime, details)) {
                        return details
                    }
                    Logger.debug("Loader", "${anime.year} ${details.year}")
                    continue
                }
                Logger.debug("Loader", "${anime.isMovie} ${details.isMovie}")
                continue
            }
            Logger.debug("Loader", "${anime.title} ${candidate.title}")
        }
        return null
    }

    /**
     * The default implementation ignores episodeOffset.
     */
    open fun filterEpisodes(
        episode: Episode,
        episodes: List<Episode>,
        episodeOffset: Int
    ): List<Episode> {
        // Example: a raw id of "12" against ids "11", "12" and "12b" keeps only "12"; if several
        // episodes share that id, all of them are kept.
        return episodes.filter { episode.id == it.id }
    }

    /**
     * loadLinks compares this value with animeRaw.source to decide whether a search is needed.
     */
    abstract fun getSource(): AnimeSource

    /**
     * Only the plain title is compared case-insensitively. English and romaji titles are compared
     * crosswise and exactly, so a differing case fails that test; an empty title matches nothing.
     */
    open fun isSameTitle(rawAnime: Anime, anime: Anime): Boolean {
        // && binds tighter than ||, so this is three independent alternatives, and any one that is
        // true counts as a match.
        return rawAnime.title.lowercase() == anime.title.lowercase() ||
            rawAnime.englishTitle.isNotEmpty() && rawAnime.englishTitle == anime.romajiTitle ||
            !rawAnime.romajiTitle.isNullOrEmpty() && rawAnime.romajiTitle == anime.englishTitle
    }

    open fun isSameType(rawAnime: Anime, anime: Anime): Boolean {
        // Example: a raw series compared with movie details gives false, so findMatch moves on to
        // the next candidate.
        return rawAnime.isMovie == anime.isMovie
    }

    // Compares the first four characters (the year) of both release dates
    open fun isSameYear(rawAnime: Anime, anime: Anime): Boolean {
        // An empty year on either side gives false, so a candidate without a year never matches.
        // Each non-empty year is expected to have at least four characters. Example: "2019-04-01"
        // and "2019" both yield "2019", so the result is true.
        if (rawAnime.year.isNotEmpty() && anime.year.isNotEmpty()) {
            if (rawAnime.year.substring(0, 4) == anime.year.substring(0, 4)) {
                return true
            }
        }
        return false
    }

    // Never emits unless overridden
    open fun fetchTrailers(): Observable<List<Trailer>> {
        return Observable.create { }
    }

    /**
     * findMatch calls this for each title-matching candidate and reads year and isMovie from the
     * result; fetchAnime also uses it.
     */
    abstract fun fetchDetails(anime: Anime): Anime

    /**
     * Wraps fetchDetails in the same way fetchEpisodes wraps loadEpisodes: one emission on
     * subscribe, then completion.
     */
    fun fetchAnime(anime: Anime): Observable<Anime> {
        return Observable.create { emitter ->
            emitter.onNext(fetchDetails(anime))
            emitter.onComplete()
        }
    }

    /**
     * Returns empty by default, so a loader that overrides neither this nor emitLinks emits only
     * empty lists, which the companion ignores.
     */
    open fun getLinks(episode: Episode, anime: Anime?): List<LinkPlay> {
        return emptyList()
    }

    /**
     * By default each call emits exactly one list; loaders can override it to emit several lists
     * or to emit them differently.
     */
    open fun emitLinks(episode: Episode, anime: Anime, emitter: ObservableEmitter<List<LinkPlay>>) {
        val links = getLinks(episode, anime)
        emitter.onNext(links)
    }

    /**
     * State held here is shared by every loader in the process.
     */
    companion object {
        // URLs already handed to a provider
        private val loadedUrls = ArrayList<String>()

        /**
         * Empties the shared list so any URL can be dispatched again; until this is called, a URL
         * that was dispatched once is skipped.
         */
        fun clearLoadedUrls() {
            loadedUrls.clear()
        }

        /**
         * The when is an expression that covers every AnimeSource without an else branch, so a new
         * AnimeSource constant will not compile until a branch is added here. Each call builds a
         * fresh loader.
         */
        fun createLoader(animeSource: AnimeSource): Loader {
            return when (animeSource) {
                AnimeSource.ANIMEHAY -> AnimehayLoader()
                AnimeSource.KICKASSANIME -> KickassAnimeLoader()
                AnimeSource.GOGOANIME -> GogoanimeLoader()
                AnimeSource.WCOSTREAM -> WcostreamLoader()
                AnimeSource.ANIME8 -> Anime8Loader()
                AnimeSource.ANIMEDAO -> AnimedaoLoader()
                AnimeSource.ANIMEAKI -> AnimeakiLoader()
                AnimeSource.NIGHTANIME -> NightanimeLoader()
                AnimeSource.MASTERANI -> MasteraniLoader()
                AnimeSource.THEWATCHCARTOONONLINE -> TheWatchCartoonOnlineLoader()
                AnimeSource.SITE_9ANIME -> Site9AnimeLoader()
                AnimeSource.CRUNCHYROLL -> CrunchyrollLoader()
                AnimeSource.SITE_123ANIMES -> Site123AnimesLoader()
                AnimeSource.ANIMEFRENZY -> AnimefrenzyLoader()
                AnimeSource.ANIWATCHER -> AniwatcherLoader()
                AnimeSource.ANIMEULTIMA -> AnimeUltimaLoader()
                AnimeSource.KISSANIMEFREE -> KissanimeLoader()
                AnimeSource.ANIME7 -> Anime7Loader()
                AnimeSource.STREAMANI -> StreamaniLoader()
                AnimeSource.ANIMEPAHE -> AnimepaheLoader()
                AnimeSource.ANIMENSION -> AnimensionLoader()
                AnimeSource.LOKLOK -> LoklokLoader()
                AnimeSource.ALLANIME -> AllanimeLoader()
                AnimeSource.YUGEN -> YugenLoader()
                AnimeSource.MYANIMELIST -> MyanimelistLoader()
                AnimeSource.ANILIST -> AnilistLoader()
            }
        }

        /**
         * True when at least one link has isFromWebView set; an empty list gives false.
         */
        private fun List<LinkPlay>.containsPlayable(): Boolean {
            return any { link -> link.isFromWebView }
        }

        /**
         * Always returns the default list.
         */
        fun getSources(): List<AnimeSource> {
            return getDefaultSources()
        }

        fun loadLinks(
            context: Context,
            anime: Anime,
            index: Int,
            callback: LinkCallback
        ): CompositeDisposable {
            // The anime's own source always comes first. Example: for GOGOANIME on a connected,
            // unmetered network, the list becomes GOGOANIME followed by the other eleven defaults,
            // less any excluded sources; on any other network it is only GOGOANIME.
            val priority = mutableListOf(anime.source)
            if (NetworkUtils.isConnected() && NetworkUtils.isUnmetered()) {
                priority += Loader.getSources().filterNot { it == anime.source }
                // removeAll checks the whole list, so the anime's own source is also dropped when
                // it is excluded, and the list can end up empty, in which case no requests are
                // made.
                priority.removeAll(AppConfig.excludedSources())
            }

            // Every source is subscribed at once, and the returned CompositeDisposable lets the
            // caller cancel all of them with a single dispose.
            return CompositeDisposable().apply {
                priority.forEach { source ->
                    val loader: Loader = createLoader(source)
                    // Each loader's blocking work runs on the io scheduler. delay shifts its
                    // emissions by getRequestDelay milliseconds, and results reach the callback on
                    // the main thread in whatever order the sources finish.
                    val disposable =
                        loader.loadLinks(anime, index)
                            .delay(loader.getRequestDelay(), TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ links ->
                                if (links.isNotEmpty()) {
                                    // When any link is a web-view link, only the list's first link
                                    // is dispatched, whether or not that first link is the
                                    // web-view one; any other list goes straight to
                                    // callback.onLinks.
                                    if (links.containsPlayable()) {
                                        dispatchLink(context, links.first(), callback)
                                    } else {
                                        callback.onLinks(links)
                                    }
                                }
                            }, { t ->
                                Logger.error(Exception(t))
                            })
                    // Each subscription is added so that it is disposed along with the rest;
                    // errors from any source are only logged above and never reach the callback.
                    add(disposable)
                }
            }
        }

        // Picks the provider by URL pattern; each URL is handled only once
        private fun dispatchLink(context: Context, play: LinkPlay, callback: LinkCallback) {
            // dispatchLink is called from the main-thread subscriber, so in this path loadedUrls
            // is read and written on the main thread.
            val url = play.link
            Logger.debug("LOADER", url)
            // contains does a linear scan over every URL dispatched since the last clear.
            if (!loadedUrls.contains(url)) {
                // The first matching branch wins, so order matters: "sbembed" URLs reach Sbembed
                // before the Streamsb pattern, and "vidstreaming" URLs reach Vidstreaming before
                // the "vidstream|mcloud" pattern.
                when {
                    """https?:\/\/([^\/]+)\/v\/([^\/?#]+)""".toRegex().matches(url) -> {
                        Fembed.parseLinks(url, play.label, play.isAlternate, callback)
                    }
                    // This check and most later ones are case-sensitive substring or regex
                    // searches anywhere in the URL, including the host and the path.
                    url.contains("playdrive") -> {
                        Playdrive.parseLinks(play, callback)
                    }
                    url.contains("yare") -> {
                        Yare.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("ok.ru") -> {
                        OkRu.loadLinks(
                            url,
                            prefix = play.label,
                            isAlternate = play.isAlternate,
                            callback = callback
                        )
                    }
                    url.contains("drive.google") -> {
                        GoogleDrive.parseLinks(url, play.label, play.origin, callback)
                    }
                    P2p.supports(url) -> {
                        P2p.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("moekawaii") -> {
                        Moekawaii.parseLinks(
                            url,
                            play.label,
                            play.origin,
                            play.referer,
                            callback
                        )
                    }
                    """vidstreaming|streamani|gogoplay1""".toRegex().containsMatchIn(url) -> {
                        Vidstreaming.parseLinks(url, play.label, callback)
                    }
                    url.contains("cloud9") -> {
                        Cloud9.parseLinks(url, play.label, callback)
                    }
                    url.contains("mixdrop") -> {
                        Mixdrop.parseLinks(url, play.label, callback)
                    }
                    url.contains("mp4upload") -> {
                        Mp4Upload.parseLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    """uptostream|uptobox""".toRegex().containsMatchIn(url) -> {
                        Uptostream.parseLinks(url, play.label, callback)
                    }
                    url.contains("gounlimited") -> {
                        Gounlimited.parseLinks(url, play.label, callback)
                    }
                    url.contains("streamx.me") -> {
                        Streamx.parseLinks(url, play.label, play.referer, callback)
                    }
                    // Both substrings must appear, so an openstream.io URL without "hls" falls
                    // through to later branches.
                    url.contains("openstream.io") && url.contains("hls") -> {
                        Openstream.loadLinks(url, play.label, callback)
                    }
                    url.contains("streamtape") -> {
                        Streamtape.parseLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    url.contains("dood") -> {
                        DoodTo.parseLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    url.contains("mp4.sh") -> {
                        Mp4sh.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("gogo-stream") -> {
                        Gogostream.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("rovideo") -> {
                        Rovideo.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("vodstream.xyz") -> {
                        Vodstream.parseLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    """gogo-play""".toRegex().containsMatchIn(url) -> {
                        Gogoplay.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("cdnlow.xyz") -> {
                        Cdnlow.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("rovideo") -> {
                        Rovideo.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("sendvid") -> {
                        Sendvid.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("yourupload") -> {
                        Yourupload.parseLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    // Either substring on its own selects Streamium.
                    url.contains("streamium.xyz") || url.contains("gocdn.html") -> {
                        Streamium.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("zippyshare") -> {
                        ZippyShare.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("jetload") -> {
                        Jetload.parseLinks(play, callback)
                    }
                    url.contains("clipwatching") -> {
                        Clipwatching.parseLinks(play, callback)
                    }
                    url.contains("vidlox") -> {
                        Vidlox.parseLinks(play, callback)
                    }
                    url.contains("vidoza") -> {
                        Vidoza.parseLinks(play, callback)
                    }
                    url.contains("videobin") -> {
                        Videobin.parseLinks(play, callback)
                    }
                    url.contains("vidnext") -> {
                        Vidnext.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("vidoo") -> {
                        Vidoo.parseLinks(url, play.label, callback)
                    }
                    url.contains("supervideo") -> {
                        Supervideo.parseLinks(url, play.label, callback)
                    }
                    url.contains("upstream") -> {
                        Upstream.parseLinks(play, callback)
                    }
                    url.contains("cloudvideo") -> {
                        Cloudvideo.parseLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    url.contains("playtube") -> {
                        Playtube.parseLinks(play, callback)
                    }
                    url.contains("anishin.xyz") -> {
                        Anishin.parseLinks(play, callback)
                    }
                    url.contains("facebruek") -> {
                        Facebruek.parseLinks(url, play.label, play.isAlternate, play.referer, callback)
                    }
                    url.contains("youtube") -> {
                        YoutubeProvider.parseLinks(context, url, play.label, callback)
                    }
                    url.contains("blogger") -> {
                        Blogger.parseLinks(url, play.label, play.isAlternate, callback)
                    }
                    url.contains("sbembed") -> {
                        Sbembed.parseLinks(url, play.label, callback)
                    }
                    url.contains("ninjastream") -> {
                        Ninjastream.parseLinks(url, play.label, play.referer, callback)
                    }
                    url.contains("yfvf") -> {
                        Yfvf.parseLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    """streamsb|sbembed|sbvideo|sbplay|sbcloud1""".toRegex()
                        .containsMatchIn(url) -> {
                        Streamsb.parseLinks(url, play.label, play.referer, callback)
                    }
                    """vidstream|mcloud""".toRegex().containsMatchIn(url) -> {
                        Vidstream.parseLinks(url, play.label, play.referer, callback)
                    }
                    """goload|gogohd|playgo1|anihdplay""".toRegex().containsMatchIn(url) -> {
                        Goload.parseLinks(context, url, play.label, play.isAlternate, callback)
                    }
                    """membed""".toRegex().containsMatchIn(url) -> {
                        Membed.parseLinks(context, url, play.label, callback)
                    }
                    url.contains("dailymotion") -> {
                        Dailymotion.parseLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    // This match is case-sensitive, so only the exact capitalization
                    // "Sapphire-Duck" selects this branch.
                    url.contains("Sapphire-Duck") -> {
                        SapphireDuck.parseLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    url.contains("pink-bird-v2") -> {
                        PinkBirdV2.loadLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    url.contains("betaplayer") -> {
                        Betaplayer.parseLinks(url, play.label, play.referer, play.isAlternate, callback)
                    }
                    url.contains("streamlare") -> {
                        Streamlare.parseLinks(play, callback)
                    }
                }
                // The URL is recorded even when no branch matched, so an unrecognized URL is also
                // skipped on later calls until clearLoadedUrls runs.
                loadedUrls.add(url)
            }
        }

        /**
         * Lists twelve sources; their order sets the order of the extra sources after the anime's
         * own in loadLinks, and a new list is built on each call.
         */
        fun getDefaultSources(): List<AnimeSource> {
            return listOf(
                AnimeSource.KICKASSANIME,
                AnimeSource.GOGOANIME,
                AnimeSource.ANIMEDAO,
                AnimeSource.WCOSTREAM,
                AnimeSource.NIGHTANIME,
                AnimeSource.THEWATCHCARTOONONLINE,
                AnimeSource.SITE_123ANIMES,
                AnimeSource.ANIMEFRENZY,
                AnimeSource.LOKLOK,
                AnimeSource.ANIMENSION,
                AnimeSource.ALLANIME,
                AnimeSource.YUGEN,
            )
        }
    }
}
