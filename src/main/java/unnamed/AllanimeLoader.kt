/*
 * Searches, details and links for AnimeSource.ALLANIME, each one synchronous request whose body is
 * parsed with org.json. Search makes Anime objects whose slug is the show's _id; fetchDetails uses
 * that slug to fill year, movie flag and episodes on the same Anime; emitLinks sends the slug and
 * the episode id to get the source urls.
 */
package unnamed

import io.reactivex.ObservableEmitter
import org.json.JSONObject
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay

/**
 * Allanime through AllanimeApiProvider; the show id is the anime's slug. Each step logs its failure
 * and returns or emits what it has.
 */
class AllanimeLoader : DetailsLoader() {
    private val api get() = AllanimeApiProvider.getApi()

    override fun getSource() = AnimeSource.ALLANIME

    override fun searchAnime(keyword: String, malId: String): List<Anime> {
        val list = arrayListOf<Anime>()
        try {
            val shows = JSONObject(ResponseBodies.bodyString(api.search(keyword))).getJSONArray("shows")
            for (i in 0 until shows.length()) {
                val show = shows.getJSONObject(i)
                val id = show.getString("_id")
                // The anime url is the site base plus /anime/ and the id; a show missing name or
                // _id throws and ends the loop, keeping the shows read before it.
                list += Anime(AllanimeApiProvider.baseUrl + "/anime/" + id, show.getString("name"), slug = id,
                    englishTitle = show.optString("englishName"), source = getSource())
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return list
    }

    override fun fetchDetails(anime: Anime): Anime {
        try {
            val show = JSONObject(ResponseBodies.bodyString(api.show(anime.slug))).getJSONObject("show")
            anime.year = show.optString("year")
            // Only the exact type Movie marks a movie; a missing type gives "" and so false.
            anime.isMovie = show.optString("type") == "Movie"
            val numbers = show.getJSONArray("episodes")
            anime.episodes = (0 until numbers.length()).map { i ->
                val number = numbers.getString(i)
                // Episode urls hang off the anime url, and every episode takes the anime's dub
                // flag.
                Episode(anime.url + "/episodes/" + number, number, isDub = anime.isDub)
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return anime
    }

    // One list per source url of the episode
    override fun emitLinks(episode: Episode, anime: Anime, emitter: ObservableEmitter<List<LinkPlay>>) {
        try {
            val sources = JSONObject(ResponseBodies.bodyString(api.episode(anime.slug, episode.id))).getJSONArray("sourceUrls")
            for (i in 0 until sources.length()) {
                val url = sources.getJSONObject(i).getString("sourceUrl")
                // Relative or other non-http urls are skipped; each kept url goes out at once as
                // its own one-item list.
                if (url.startsWith("http")) emitter.onNext(listOf(sourceLink(url, episode.url, episode.isDub)))
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
    }
}
