/*
 * Turns a ranking page's HTML into Anime rows; baseUrl follows the MYANIMELIST source url.
 */
package unnamed

import org.jsoup.Jsoup
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.api.myanimelist.MyanimelistLoader
import xyz.valroto.animefree.model.Anime

/** The ranking site, MyAnimeList; its ranking pages are under baseUrl ("/topanime.php?type=airing"). */
object RankingSite {
    val baseUrl: String
        get() = AnimeSource.MYANIMELIST.url

    /** The rows of a ranking page as Anime of source MYANIMELIST, with type, year and score. */
    @JvmStatic
    fun parse(html: String): List<Anime> = Jsoup.parse(html).select("tr.ranking-list").map { row ->
        val a = row.selectFirst("h3 a")!!
        // A row without an "h3 a" link throws through !! and fails the whole parse; a missing
        // image, info or score gives "". The poster comes from data-src.
        MyanimelistLoader.animeOf(a.attr("href"), a.text(), row.selectFirst("img")?.attr("data-src").orEmpty(),
            row.selectFirst("div.information")?.text().orEmpty()).copy(rating = row.selectFirst("td.score")?.text().orEmpty())
    }
}
