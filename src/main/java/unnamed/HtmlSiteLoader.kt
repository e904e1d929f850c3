/*
 * Generic HTML scraping for sources whose pages fit a SiteShape. All three overrides fetch through
 * PageApi.page, which throws on an unsuccessful reply; each catches, logs and keeps whatever it
 * built before the failure. Subclasses only name their source and pick a shape.
 */
package unnamed

import io.reactivex.ObservableEmitter
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay
import java.net.URLEncoder

/**
 * The CSS selectors of a site made of a search page, a detail page and episode pages.
 * searchPath follows the base url, with %s for the url-encoded keyword; a searchForm (same %s)
 * makes the search a POST. Result anchors carry the title in their title attribute or text; the
 * info text holds the year and, for a movie, "Movie"; servers carry their url in data-video, src
 * or href.
 */
class SiteShape(
    val searchPath: String,
    val item: String,
    val info: String,
    val episode: String,
    val server: String,
    val searchForm: String? = null
) {
    companion object {
        /**
         * JvmField makes each shape a plain static field for Java callers.
         */
        @JvmField
        val GOGO = SiteShape("/search.html?keyword=%s", "ul.items p.name a", "p.type", "ul#episode_page a", "[data-video]")

        @JvmField
        val FILM = SiteShape("/search?keyword=%s", "div.film-list a.name", "dl.meta", "ul.episodes a", "div#player iframe")

        /**
         * WCO's searchPath has no %s, so the keyword only travels in the POST form.
         */
        @JvmField
        val WCO = SiteShape("/search", "div.iccerceve a", "div.iltext", "#catlist-listview a", "iframe", "catara=%s&konuara=series")
    }
}

/**
 * A source whose site has one of the SiteShape page shapes. Each step logs its failure and returns
 * or emits what it has.
 */
abstract class HtmlSiteLoader(private val shape: SiteShape) : DetailsLoader() {
    /**
     * Built on first use, so getSource is only called once the subclass exists.
     */
    private val api by lazy { PageApi.create(getSource().url) }

    // Site-relative hrefs ("/category/x") hang off the source url, so they follow the stub setting
    protected fun absolute(href: String): String = when {
        href.startsWith("//") -> "https:$href"
        href.startsWith("/") -> getSource().url + href
        else -> href
    }

    override fun searchAnime(keyword: String, malId: String): List<Anime> {
        val list = arrayListOf<Anime>()
        try {
            // Spaces become "+", so "one piece" gives "/search.html?keyword=one+piece" for GOGO.
            val query = URLEncoder.encode(keyword, "UTF-8")
            val doc = api.page(getSource().url + shape.searchPath.format(query), null, shape.searchForm?.format(query))
            doc.select(shape.item).forEach { a ->
                list += Anime(absolute(a.attr("href")), a.attr("title").ifEmpty { a.text() }, source = getSource())
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return list
    }

    /**
     * Sets year, movie flag and the episodes, ordered by number; an anchor without a number in
     * its text takes the last number of its href, else "1".
     */
    override fun fetchDetails(anime: Anime): Anime {
        try {
            val doc = api.page(anime.url)
            val info = doc.select(shape.info).text()
            anime.year = info.findFirst("\\d{4}")
            anime.isMovie = info.contains("Movie")
            // Number examples: text "EP. 12" gives "12"; otherwise href "/x-episode-7.html" gives
            // "7"; an href with no digits gives "1". A throw inside the map leaves episodes
            // unchanged, while year and isMovie are already set.
            anime.episodes = doc.select(shape.episode).map { a ->
                val number = a.text().findGroup("(?i)\\b(?:episode|ep)\\.?\\s*(\\d+)")
                    .ifEmpty { a.attr("href").findGroup("(\\d+)\\D*$", 1, "1") }
                // sortedBy is stable, so ids that are not integers all count as 0 and keep page
                // order ahead of numbered ones.
                Episode(absolute(a.attr("href")), number, isDub = anime.isDub)
            }.sortedBy { it.id.toIntOrNull() ?: 0 }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return anime
    }

    // One list per server, with the episode page as referer
    override fun emitLinks(episode: Episode, anime: Anime, emitter: ObservableEmitter<List<LinkPlay>>) {
        try {
            // The anime page, not the episode page, goes as Referer.
            api.page(episode.url, anime.url).select(shape.server).forEach { element ->
                val url = absolute(element.attr("data-video").ifEmpty { element.attr("src") }.ifEmpty { element.attr("href") })
                // Relative hrefs without a slash stay relative and are dropped here; each kept
                // server is emitted at once as its own one-item list.
                if (url.startsWith("http")) emitter.onNext(listOf(sourceLink(url, episode.url, episode.isDub)))
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
    }
}
