/*
 * Scrapes MyAnimeList's search, genre and detail pages into Anime objects through a PageApi built
 * on first use. searchAnime and searchByCategory turn list rows into shallow Anime through
 * animeOf. fetchDetails fills one anime from its page, splits related anime into seasons and
 * suggestions, and sets the episode count that MetadataLoader numbers episodes from. Each scrape
 * catches and logs its exception: search keeps the rows it already has, fetchDetails returns its
 * input unchanged, and searchByCategory returns an empty list.
 */
package xyz.valroto.animefree.api.myanimelist

import unnamed.Logger
import unnamed.MetadataLoader
import unnamed.PageApi
import unnamed.findFirst
import unnamed.findGroup
import unnamed.page
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Category
import java.net.URLEncoder

/**
 * The metadata source: search, details and a numbered episode list from MyAnimeList's pages. It has
 * no links; Loader.loadLinks finds the episode on the other sources.
 */
class MyanimelistLoader : MetadataLoader("/episode/") {
    /**
     * Built with the source url at first use; a later server change is not picked up by this
     * instance.
     */
    private val api by lazy { PageApi.create(getSource().url) }

    override fun getSource() = AnimeSource.MYANIMELIST

    override fun searchAnime(keyword: String, malId: String): List<Anime> {
        val list = arrayListOf<Anime>()
        try {
            // URLEncoder turns a space into "+", so "one piece" is sent as q=one+piece.
            val doc = api.page(getSource().url + "/anime.php?q=" + URLEncoder.encode(keyword, "UTF-8") + "&cat=anime")
            // Only rows whose title link holds a strong element count as results; other table rows
            // do not match.
            doc.select("tr:has(a.hoverinfo_trigger strong)").forEach { row ->
                val a = row.selectFirst("a.hoverinfo_trigger:has(strong)")!!
                // Poster comes from data-src, and the td.ac cell gives the info text that animeOf
                // reads type and year from. Missing parts give "".
                list += animeOf(a.attr("href"), a.text(), row.selectFirst("img")?.attr("data-src").orEmpty(),
                    row.selectFirst("td.ac")?.text().orEmpty())
            }
        } catch (e: Exception) {
            // A failure part way through keeps the rows already added.
            Logger.log(e)
        }
        return list
    }

    /**
     * Reads the "Name: value" lines of the side bar. Episodes is "Unknown" while airing; the count
     * then comes from the episode list page. The related anime give the seasons and suggestions.
     */
    override fun fetchDetails(anime: Anime): Anime {
        try {
            val doc = api.page(anime.url)
            // Maps each label to the rest of its parent's text. For example, "<span>Type:</span>
            // TV" gives "Type" to "TV". When a label repeats, the last one wins.
            val info = doc.select("span.dark_text").associate {
                it.text().removeSuffix(":") to it.parent()!!.text().substringAfter(it.text()).trim()
            }
            val title = doc.selectFirst("h1.title-name")?.text() ?: anime.title
            val type = info["Type"].orEmpty()
            // "Unknown" has no digits and gives "", which sends the count to the episode list page
            // below. "220" gives "220".
            val total = info["Episodes"].orEmpty().findFirst("\\d+")
            // The fallback takes the highest number in the episode list. Non-numeric cells count
            // as 0, and an empty list, or one the scrape cannot read, gives 0.
            val count = total.toIntOrNull() ?: api.page(anime.url + "/episode").select("td.episode-number")
                .maxOfOrNull { it.text().toIntOrNull() ?: 0 } ?: 0
            // The related anime, a row per relation ("Sequel:", "Side story:", ...): the prequels and
            // sequels are the seasons, the other relations the suggestions (links to manga are left out).
            val (seasons, others) = doc.select("table.anime_detail_related_anime tr").flatMap { row ->
                val relation = row.selectFirst("td")?.text().orEmpty().removeSuffix(":").trim()
                // Each link is paired with its row's relation so that the partition below can
                // split them.
                row.select("a[href*=/anime/]").map { relation to animeOf(it.attr("href"), it.text()) }
            }.partition { it.first in SEASON_RELATIONS }
            // copy builds a new Anime, so the catch path can still return the untouched input.
            return anime.copy(
                title = title,
                englishTitle = doc.selectFirst("p.title-english")?.text() ?: info["English"].orEmpty(),
                romajiTitle = title,
                synopsis = doc.selectFirst("p[itemprop=description]")?.text().orEmpty(),
                type = type,
                isMovie = type == "Movie",
                year = info["Aired"].orEmpty().findFirst("\\d{4}"),
                totalEpisodes = total,
                duration = info["Duration"].orEmpty(),
                rating = doc.selectFirst("span[itemprop=ratingValue]")?.text().orEmpty(),
                ratingCount = doc.selectFirst("span[itemprop=ratingCount]")?.text().orEmpty(),
                categories = doc.select("a:has(span[itemprop=genre])").map { Category(it.text(), url = siteUrl(it.attr("href"))) },
                posterUrl = doc.selectFirst("img[itemprop=image]")?.attr("data-src") ?: anime.posterUrl,
                seasons = seasons.map { it.second },
                isIncomplete = false
            ).apply {
                // Set on the copy after it is built. MetadataLoader reads episodeCount to number
                // episodes and suggestions for fetchSuggestions.
                episodeCount = count
                suggestions = others.map { it.second }
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        // Reached only when the scrape throws.
        return anime
    }

    /** The anime of a genre's list page (Category.url). */
    fun searchByCategory(category: Category): List<Anime> {
        try {
            // Each seasonal-anime card gives one Anime. A card without an h2 link throws, and the
            // whole page then yields an empty list.
            return api.page(category.url).select("div.seasonal-anime").map { card ->
                val a = card.selectFirst("h2 a")!!
                animeOf(a.attr("href"), a.text(), card.selectFirst("img")?.attr("data-src").orEmpty(),
                    card.selectFirst("div.info")?.text().orEmpty())
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return emptyList()
    }

    companion object {
        /**
         * Relation names as the page shows them, without the colon. They are matched exactly, so
         * case and spelling matter.
         */
        private val SEASON_RELATIONS = setOf("Prequel", "Sequel")

        // The page's path ("/anime/..."), absolute or not, on the source url
        private fun siteUrl(href: String) = AnimeSource.MYANIMELIST.url + href.findGroup("(/anime/[^?#]*)")

        /** An anime of a list, from its link, poster and info text ("TV (220 eps) Oct 2002 - ..."). */
        @JvmStatic
        fun animeOf(href: String, title: String, poster: String = "", info: String = ""): Anime {
            // The first word of the info text is the type. For example, "TV (220 eps) Oct 2002"
            // gives type "TV", and the first four-digit run gives year "2002".
            val type = info.findGroup("^(\\w+)")
            return Anime(siteUrl(href), title,
                isMovie = type == "Movie", posterUrl = poster, year = info.findFirst("\\d{4}"), type = type,
                source = AnimeSource.MYANIMELIST)
        }
    }
}
