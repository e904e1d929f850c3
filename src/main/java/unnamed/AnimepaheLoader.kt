/*
 * Loader for AnimeSource.ANIMEPAHE whose episodes come from loadEpisodes, so fetchDetails returns
 * the anime untouched. searchAnime makes session-keyed Anime objects, loadEpisodes pages through
 * the release list by that session, and emitLinks turns each episode session into kwik-hosted
 * streams. Responses arrive as JSONObject bodies from AnimepaheClient's api.
 */
package unnamed

import io.reactivex.ObservableEmitter
import org.json.JSONObject
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode
import xyz.valroto.animefree.model.LinkPlay

/**
 * Animepahe through AnimepaheClient; the anime session is the anime's slug and an episode's session
 * its url. Search already gives year and type. Each step logs its failure and returns or emits what
 * it has.
 */
class AnimepaheLoader : Loader() {
    private val client = AnimepaheClient.instance

    override fun getSource() = AnimeSource.ANIMEPAHE

    override fun searchAnime(keyword: String, malId: String): List<Anime> {
        val list = arrayListOf<Anime>()
        try {
            val call = AnimepaheClient.AnimepaheApi.DefaultImpls.`searchAnime$default`(client.api, keyword, null, 2, null)
            // A null body throws on the cast and is logged, giving an empty list; a missing data
            // array returns the empty list at once.
            val data = (call.execute().body() as JSONObject).optJSONArray("data") ?: return list
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                val session = item.getString("session")
                list += Anime(client.baseUrl + "/anime/" + session, item.getString("title"), slug = session,
                    isMovie = item.optString("type") == "Movie", year = item.optString("year"), source = getSource())
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return list
    }

    override fun fetchDetails(anime: Anime): Anime = anime

    // Every page of the release list, in episode order
    override fun loadEpisodes(anime: Anime, episodeId: String?): List<Episode> {
        val list = arrayListOf<Episode>()
        try {
            var page = 1
            // page is compared and then incremented: with last_page 3 the loop reads pages 1, 2
            // and 3 and stops when 3 < 3 fails; without last_page only page 1 is read.
            do {
                val json = client.api.fetchEpisodes(anime.slug, page, client.baseUrl).execute().body()!!
                val data = json.getJSONArray("data")
                for (i in 0 until data.length()) {
                    val item = data.getJSONObject(i)
                    // The episode session becomes the Episode's url, which emitLinks later sends
                    // back.
                    list += Episode(item.getString("session"), item.getString("episode"), isDub = anime.isDub)
                }
            } while (page++ < json.optInt("last_page", 1))
        } catch (e: Exception) {
            Logger.log(e)
        }
        return list
    }

    /**
     * One list per quality: its kwik page is unpacked and its HLS source played with the kwik page
     * as referer. English audio marks the dub.
     */
    override fun emitLinks(episode: Episode, anime: Anime, emitter: ObservableEmitter<List<LinkPlay>>) {
        try {
            val data = client.api.fetchLinks(anime.slug, episode.url, client.baseUrl).execute().body()!!.getJSONArray("data")
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                // Each data item maps a quality label to its kwik link and audio; every quality
                // fetches its own page.
                for (quality in item.keys()) {
                    val kwik = item.getJSONObject(quality)
                    val page = ResponseBodies.bodyString(client.api.fetchPage(kwik.getString("kwik"), client.baseUrl))
                    // When unpacking yields nothing, the raw page is searched for the source='...'
                    // assignment instead.
                    val source = Unpacker(page).unpack().ifEmpty { page }.findGroup("source\\s*=\\s*'([^']+)'")
                    if (source.isNotEmpty()) {
                        // The first number of the quality label is the link's quality, and the
                        // kwik page is sent as its referer.
                        emitter.onNext(listOf(LinkPlay(source, "[" + getSource().animeSourceCode + "][kwik]",
                            quality.findInt(0), referer = kwik.getString("kwik"),
                            isAlternate = kwik.optString("audio") == "eng", isM3U8 = source.contains(".m3u8"))))
                    }
                }
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
    }
}
