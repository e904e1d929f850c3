/*
 * Scrapes one anime site to produce search results, episode lists and playable links for the
 * Loader contract. searchAnime makes no request: it builds a detail-page URL from the slugged
 * keyword. fetchDetails then fetches that page and stores the year and episodes on the Anime, and
 * loadEpisodes only returns that stored list, so fetchDetails must run first. emitLinks fetches an
 * episode page, follows each server chip to its page, reads that page's iframe, and either emits
 * the iframe URL or expands a streaming.php embed into its server list. Every failure is logged
 * and swallowed, so callers get fewer or no results instead of an exception.
 */
package xyz.valroto.animefree.api.nightanime

import io.reactivex.ObservableEmitter
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONObject
import org.jsoup.Jsoup
import unnamed.Logger
import unnamed.Nightanime
import unnamed.ResponseBodies
import unnamed.findFirst
import unnamed.findGroup
import unnamed.hostOf
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay

class NightanimeLoader : Loader() {
    /**
     * Fetched on first access and then cached, so initialData and token share a single home-page
     * request.
     */
    private val baseBody by lazy {
        val source = Nightanime.instance
        ResponseBodies.bodyString(source.api.fetchPage(source.baseUrl))
    }

    private val initialData by lazy {
        // The attribute value is HTML-escaped inside the page, so it is unescaped before JSON
        // parsing; malformed JSON makes JSONObject throw on first access.
        JSONObject(StringEscapeUtils.unescapeHtml4(baseBody.findGroup("initial-data=\"([^\"]+)", 1)))
    }

    private val token by lazy {
        baseBody.findGroup("livewire_token[^']+'([^']+)", 1)
    }

    override fun loadEpisodes(anime: Anime, id: String?): List<Episode> {
        // Returns whatever fetchDetails stored on the anime and makes no request; id plays no
        // part.
        return anime.episodes
    }

    override fun searchAnime(keyword: String, malId: String): List<Anime> {
        val list = arrayListOf<Anime>()
        try {
            // Worked example: "Re:Zero  Season 2!" becomes "rezero-season-2".
            val url = getSource().url + "/animes/" + keyword.toSlug()
            // The one result is built from the slug and not checked against the site; isSameTitle
            // returning true lets it through.
            list += Anime(url, keyword, "", false, "", source = getSource())
        } catch (e: Exception) {
            Logger.log(e)
        }

        return list
    }

    // Turns a title into the site's URL slug.
    private fun String.toSlug(): String {
        // The colon, question mark, exclamation mark and tilde are removed. Runs of whitespace are
        // collapsed before spaces become hyphens, so "a  b" gives "a-b", not "a--b".
        return replace(":|\\?|!|~".toRegex(), "")
            .replace("\\s{2,}".toRegex(), " ")
            .replace(" ", "-")
            .lowercase()
    }

    private fun loadServerLinks(url: String, emitter: ObservableEmitter<List<LinkPlay>>) {
        try {
            val source = Nightanime.instance

            val doc = ResponseBodies.bodyString(source.api.fetchPage(url))
                .run { Jsoup.parse(this) }

            // Each server is emitted as its own one-item list, so links reach the subscriber one
            // at a time.
            doc.select("li.linkserver").forEach { element ->
                var videoUrl = element.attr("data-video")
                // Protocol-relative URLs such as "//host/v" get an https scheme.
                if (videoUrl.startsWith("//")) {
                    videoUrl = "https:" + videoUrl
                }

                // Elements with no data-video attribute are skipped.
                if (videoUrl.isNotEmpty()) {
                    val label = "[" + getSource().animeSourceCode + "][" + videoUrl.hostOf() + "]"

                    emitter.onNext(listOf(LinkPlay(videoUrl, label, isFromWebView = true)))
                }
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
    }

    private fun loadIframeLinks(url: String, episodeUrl: String, emitter: ObservableEmitter<List<LinkPlay>>) {
        try {
            val source = Nightanime.instance

            val doc = ResponseBodies.bodyString(source.api.fetchPage(url, episodeUrl))
                .run { Jsoup.parse(this) }

            // A protocol-relative source gets an https scheme, as the server links do.
            val iframeUrl = doc.selectFirst("iframe")!!.attr("src").let { if (it.startsWith("//")) "https:$it" else it }

            // A streaming.php embed is a page of further servers, so its links are emitted from
            // that page instead of the iframe itself.
            if (iframeUrl.contains("/streaming.php")) {
                this.loadServerLinks(iframeUrl, emitter)
                return
            }

            val label = "[" + getSource().animeSourceCode + "][" + iframeUrl.hostOf() + "]"

            // If no iframe is found, the !! above throws, the exception is logged below, and this
            // server yields nothing.
            emitter.onNext(listOf(LinkPlay(iframeUrl, label, isFromWebView = true)))


        } catch (e: Exception) {
            Logger.log(e)
        }
    }


    override fun getSource(): AnimeSource {
        return AnimeSource.NIGHTANIME
    }

    override fun isSameTitle(rawAnime: Anime, anime: Anime): Boolean {
        // Always true, so the guessed searchAnime result is accepted without any title comparison.
        return true
    }

    override fun fetchDetails(anime: Anime): Anime {

        try {
            val doc = ResponseBodies.bodyString(Nightanime.instance.api.fetchPage(anime.url))
                .run { Jsoup.parse(this) }

            // Depends on anime.type having been set before this call.
            anime.isMovie = anime.type.contains("Movie")

            // The text of all chips is joined and the first four-digit run is taken, e.g. "TV 2019
            // Fall" gives "2019".
            anime.year = doc.select("a.chip").text()
                .findFirst("\\d{4}")

            val episodes = ArrayList<Episode>()
            doc.select("a.listing-mini-horizontal").forEach { element ->
                val url = element.attr("href")
                val title = element.text()
                // For example, "Episode 12" gives "12".
                val episodeNumber = title.findGroup("Episode\\s(\\d+)", 1)
                episodes += Episode(url, episodeNumber)
            }

            // Assigned only after every element has been parsed, so a failure earlier leaves the
            // anime's previous episodes in place.
            anime.episodes = episodes

        } catch (e: java.lang.Exception) {
            Logger.log(e)
        }

        return anime
    }

    override fun emitLinks(episode: Episode, anime: Anime, emitter: ObservableEmitter<List<LinkPlay>>) {
        try {

            // anime.url goes in as the second fetchPage argument, as episode.url does for each
            // server page below.
            val doc = ResponseBodies.bodyString(Nightanime.instance.api.fetchPage(episode.url, anime.url))
                .run { Jsoup.parse(this) }

            // Servers are fetched one after another on the calling thread; loadIframeLinks catches
            // its own errors, so one failing server does not stop the rest.
            doc.select("a.chip").forEach { element ->
                val episodeUrl = element.attr("href")

                loadIframeLinks(episodeUrl, episode.url, emitter)
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
    }
}
