/*
 * Search, detail and player requests through LokLokClient, each reply unwrapped by data to its
 * "data" object. searchAnime stores each result's id as the Anime url, which fetchDetails and
 * emitLinks send back; fetchDetails builds each Episode from its id, series number and a
 * definition code, which emitLinks then passes to the player call. One device id goes with every
 * request.
 */
package unnamed

import io.reactivex.ObservableEmitter
import org.json.JSONObject
import unnamed.LokLokClient.LokLokApi.DefaultImpls
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay
import java.util.UUID

/**
 * LokLok through LokLokClient, whose defaults add the current time and the area code. The drama id
 * is the anime's url; an episode's url is its id and its params the definition played. Each step
 * logs its failure and returns or emits what it has.
 */
class LoklokLoader : DetailsLoader() {
    /**
     * A getter, so the api is fetched from LokLokClient on every use rather than held here.
     */
    private val api get() = LokLokClient.instance.getApi()

    /**
     * A null body fails the cast and a missing "data" key throws JSONException; both reach the
     * callers' catch blocks.
     */
    private fun data(call: retrofit2.Call<*>): JSONObject = (call.execute().body() as JSONObject).getJSONObject("data")

    override fun getSource() = AnimeSource.LOKLOK

    override fun searchAnime(keyword: String, malId: String): List<Anime> {
        val list = arrayListOf<Anime>()
        try {
            val payload = JSONObject().put("searchKeyWord", keyword).put("size", 50).put("sort", "").put("searchType", "")
            val results = data(DefaultImpls.`search$default`(api, payload, DEVICE_ID, null, null, 12, null))
                .getJSONArray("searchResults")
            for (i in 0 until results.length()) {
                val item = results.getJSONObject(i)
                // getString throws on a missing id or name, ending the loop but keeping the items
                // already added; optString gives "" for a missing releaseTime, and a missing
                // dramaType makes isMovie false.
                list += Anime(item.getString("id"), item.getString("name"), year = item.optString("releaseTime"),
                    isMovie = item.optJSONObject("dramaType")?.optString("code") == "MOVIE", source = getSource())
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return list
    }

    // Sets the year and the episodes, each with its best definition
    override fun fetchDetails(anime: Anime): Anime {
        try {
            val data = data(DefaultImpls.`detail$default`(api, anime.url, DEVICE_ID, null, null, 12, null))
            anime.year = data.optString("year")
            val episodes = data.getJSONArray("episodeVo")
            anime.episodes = (0 until episodes.length()).map { i ->
                val episode = episodes.getJSONObject(i)
                val definitions = episode.getJSONArray("definitionList")
                // Takes the last entry of definitionList; an empty list throws, and then no
                // episode list is stored while the year already is.
                Episode(episode.getString("id"), episode.getString("seriesNo"),
                    definitions.getJSONObject(definitions.length() - 1).getString("code"), isDub = anime.isDub)
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return anime
    }

    override fun emitLinks(episode: Episode, anime: Anime, emitter: ObservableEmitter<List<LinkPlay>>) {
        try {
            val url = data(DefaultImpls.`player$default`(api, anime.url, episode.url, episode.params, DEVICE_ID, null, null, 0x30, null))
                .getString("mediaUrl")
            // Exactly one one-item list on success, none on failure; isM3U8 is set when the url
            // contains ".m3u8".
            emitter.onNext(listOf(LinkPlay(url, "[" + getSource().animeSourceCode + "][HLS]",
                isAlternate = episode.isDub, isM3U8 = url.contains(".m3u8"))))
        } catch (e: Exception) {
            Logger.log(e)
        }
    }

    private companion object {
        /**
         * 32 hex characters, the UUID's 36-character form without its four dashes, shared by all
         * instances in the process.
         */
        val DEVICE_ID = UUID.randomUUID().toString().replace("-", "")
    }
}
