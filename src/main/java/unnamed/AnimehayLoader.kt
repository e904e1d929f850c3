/*
 * Search, details and links for AnimeSource.ANIMEHAY, scraped from HTML with Jsoup. Search takes
 * the anchors of movie items and makes their href absolute with the base url; fetchDetails fills
 * year, movie flag and episodes on the given Anime; emitLinks reads the data-link attribute of
 * each server on the episode page.
 */
package unnamed

import io.reactivex.ObservableEmitter
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay

/**
 * AnimeHay pages through AnimeApiProvider. Each step logs its failure and returns or emits what it
 * has.
 */
class AnimehayLoader : DetailsLoader() {
    private val base get() = AnimeApiProvider.INSTANCE.baseUrl

    /**
     * Callers pass the base url as Referer for anime pages and the anime url for episode pages.
     */
    private fun page(url: String, referer: String): Document =
        Jsoup.parse(ResponseBodies.bodyString(AnimeApiProvider.INSTANCE.api.fetchPage(url, referer)))

    override fun getSource() = AnimeSource.ANIMEHAY

    override fun searchAnime(keyword: String, malId: String): List<Anime> {
        val list = arrayListOf<Anime>()
        try {
            val html = ResponseBodies.bodyString(AnimeApiProvider.INSTANCE.api.search(keyword, base))
            Jsoup.parse(html).select("div.movie-item > a").forEach { a ->
                list += Anime(base + a.attr("href"), a.attr("title"), source = getSource())
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return list
    }

    // The info text holds the year and, for a movie, "Movie"
    override fun fetchDetails(anime: Anime): Anime {
        try {
            val doc = page(anime.url, base)
            val info = doc.select("div.info").text()
            // The first four-digit run of the info text, e.g. 2021 from "TV 2021 12 eps".
            anime.year = info.findFirst("\\d{4}")
            anime.isMovie = info.contains("Movie")
            // The episode number is the first digit run in the link text, and every episode takes
            // the anime's dub flag.
            anime.episodes = doc.select("div.list-item-episode a").map { a ->
                Episode(base + a.attr("href"), a.text().findFirst("\\d+"), isDub = anime.isDub)
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return anime
    }

    // One list per server of the episode page
    override fun emitLinks(episode: Episode, anime: Anime, emitter: ObservableEmitter<List<LinkPlay>>) {
        try {
            page(episode.url, anime.url).select("[data-link]").forEach { server ->
                val url = server.attr("data-link")
                // Non-http links are dropped; each other one is emitted at once as a one-item
                // list.
                if (url.startsWith("http")) emitter.onNext(listOf(sourceLink(url, episode.url, episode.isDub)))
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
    }
}
