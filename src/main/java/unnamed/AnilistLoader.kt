/*
 * Builds Anime records from the GraphQL endpoint that AppConfig.serverUrl resolves, posting the
 * single QUERY with either a search keyword or a numeric id. query unwraps data.Page.media into
 * JSON objects; animeOf turns a media object, or a relation node with the same fields, into an
 * Anime; fetchDetails adds the detail fields and splits relations into seasons and suggestions. On
 * failure search gives an empty list and fetchDetails the anime it was given.
 */
package unnamed

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.jsoup.Jsoup
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Category
import xyz.valroto.animefree.utils.AppConfig

/**
 * The metadata source on AniList's GraphQL API: one query gives a search page or, by id, one anime
 * with all its details. It has no links; Loader.loadLinks finds the episode on the other sources.
 */
class AnilistLoader : MetadataLoader("#") {
    private val endpoint get() = AppConfig.serverUrl("https://graphql.anilist.co/")

    private val api by lazy { PageApi.create(endpoint) }

    private fun query(variables: JSONObject): List<JSONObject> {
        val body = JSONObject().put("query", QUERY).put("variables", variables).toString()
        val call = api.post(endpoint, body.toRequestBody("application/json".toMediaType()), null)
        // A missing level of data.Page.media throws JSONException, which both callers catch.
        val media = JSONObject(ResponseBodies.bodyString(call)).getJSONObject("data").getJSONObject("Page").getJSONArray("media")
        return (0 until media.length()).map { media.getJSONObject(it) }
    }

    override fun getSource() = AnimeSource.ANILIST

    override fun searchAnime(keyword: String, malId: String): List<Anime> {
        try {
            return query(JSONObject().put("search", keyword)).map { animeOf(it) }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return emptyList()
    }

    override fun fetchDetails(anime: Anime): Anime {
        try {
            // The id is the digits after anime/ in the url animeOf took from siteUrl; an empty
            // media list makes first() throw, so the given anime comes back unchanged.
            val media = query(JSONObject().put("id", anime.url.findGroup("anime/(\\d+)").toInt())).first()
            // Known total first, else the next airing episode minus one, else 0: a null episodes
            // with nextAiringEpisode 8 gives 7.
            val count = media.text("episodes").toIntOrNull() ?: media.optJSONObject("nextAiringEpisode")?.optInt("episode")?.minus(1) ?: 0
            // The score is divided by ten: 85 becomes "8.5", and a null score stays "".
            val score = media.text("averageScore")
            // The related anime (manga left out) by relationType: PREQUEL and SEQUEL are the seasons,
            // the other relations the suggestions.
            val edges = media.getJSONObject("relations").getJSONArray("edges")
            val (seasons, others) = (0 until edges.length()).map { edges.getJSONObject(it) }
                .filter { it.getJSONObject("node").text("type") == "ANIME" }
                .partition { it.text("relationType") in SEASON_RELATIONS }
            // On success the result is a new Anime built from the media, not the passed one, so
            // values set only on the passed anime are not carried over.
            return animeOf(media).copy(
                synopsis = Jsoup.parse(media.text("description")).text(),
                totalEpisodes = media.text("episodes"),
                duration = media.text("duration").let { if (it.isEmpty()) it else "$it min" },
                rating = if (score.isEmpty()) score else (score.toInt() / 10.0).toString(),
                ratingCount = media.text("popularity"),
                categories = media.getJSONArray("genres").let { g -> (0 until g.length()).map { Category(g.getString(it)) } },
                seasons = seasons.map { animeOf(it.getJSONObject("node")) },
                isIncomplete = false
            ).apply {
                episodeCount = count
                suggestions = others.map { animeOf(it.getJSONObject("node")) }
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return anime
    }

    // JSON null reads as ""
    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else get(key).toString()

    private fun animeOf(media: JSONObject): Anime {
        val title = media.getJSONObject("title")
        val format = media.text("format")
        // The year falls back to startDate.year when seasonYear is null; poster and year are ""
        // when absent, while a missing title or siteUrl throws.
        return Anime(media.getString("siteUrl"), title.text("romaji"), isMovie = format == "MOVIE",
            posterUrl = media.optJSONObject("coverImage")?.text("large").orEmpty(),
            year = media.text("seasonYear").ifEmpty { media.optJSONObject("startDate")?.text("year").orEmpty() },
            type = format, englishTitle = title.text("english"), romajiTitle = title.text("romaji"), source = getSource())
    }

    companion object {
        private val SEASON_RELATIONS = setOf("PREQUEL", "SEQUEL")

        /**
         * Both variables are declared but only one is set per call; perPage 10 caps a search at
         * ten results, and relation nodes ask for exactly the fields animeOf reads.
         */
        private const val QUERY = "query (\$search: String, \$id: Int) { Page(perPage: 10) { media(search: \$search, " +
            "id: \$id, type: ANIME) { id siteUrl title { romaji english } format seasonYear startDate { year } " +
            "episodes nextAiringEpisode { episode } duration averageScore popularity genres description " +
            "coverImage { large } relations { edges { relationType node { type siteUrl title { romaji english } " +
            "format seasonYear startDate { year } coverImage { large } } } } } } }"
    }
}
