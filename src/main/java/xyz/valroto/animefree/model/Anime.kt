/*
 * Parcelable anime record holding listing and detail fields. Text fields default to "" and lists
 * to empty, so most readers never meet null. init fills an empty id before any other code can read
 * it. The extra constructor maps nullable arguments to the same defaults.
 */
package xyz.valroto.animefree.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import xyz.valroto.animefree.api.AnimeSource

/**
 * An anime of one source. An empty id becomes "<source>:<url>", so every anime has a distinct,
 * stable id. A searched anime is incomplete until its details are fetched.
 */
@Parcelize
data class Anime(
    val url: String,
    val title: String,
    var id: String = "",
    var isMovie: Boolean = false,
    val posterUrl: String = "",
    val romajiTitle: String? = null,
    val episodeOffset: Int = 0,
    val type: String = "",
    val synopsis: String = "",
    val rating: String = "",
    val ratingCount: String = "",
    var year: String = "",
    val duration: String = "",
    val isIncomplete: Boolean = true,
    val totalEpisodes: String = "",
    val watchLink: String = "",
    val slug: String = "",
    var episodes: List<Episode> = emptyList(),
    val categories: List<Category> = emptyList(),
    val seasons: List<Anime>? = null,
    var suggestions: List<Anime> = emptyList(),
    var playerId: String = "",
    val source: AnimeSource,
    val updatedAt: Long = 0L,
    val status: String = "",
    val englishTitle: String = "",
    val isDub: Boolean = false,
    var episodeCount: Int = 0,
    val studio: String = ""
) : Parcelable {

    /**
     * Runs after every constructor, including copy, so an empty id becomes "<source name>:<url>",
     * e.g. MYANIMELIST with "/anime/1" gives "MYANIMELIST:/anime/1". id is a var only so this
     * block can set it.
     */
    init {
        if (id.isEmpty()) id = source.name + ":" + url
    }

    /**
     * Null Strings and Lists become "" or an empty list, except romajiTitle and seasons, which
     * stay nullable. isIncomplete is also forced true when bit 13 of mask is set (mask 8192),
     * whatever the isIncomplete argument says.
     */
    constructor(
        url: String, title: String, id: String?, isMovie: Boolean, posterUrl: String?, romajiTitle: String?,
        episodeOffset: Int, type: String?, synopsis: String?, rating: String?, ratingCount: String?,
        year: String?, duration: String?, isIncomplete: Boolean, totalEpisodes: String?, watchLink: String?,
        slug: String?, episodes: List<Episode>?, categories: List<Category>?, seasons: List<Anime>?,
        suggestions: List<Anime>?, playerId: String?, source: AnimeSource, updatedAt: Long, status: String?,
        englishTitle: String?, isDub: Boolean, episodeCount: Int, studio: String?, mask: Int, marker: Any?
    ) : this(
        url, title, id ?: "", isMovie, posterUrl ?: "", romajiTitle, episodeOffset, type ?: "", synopsis ?: "",
        rating ?: "", ratingCount ?: "", year ?: "", duration ?: "", isIncomplete || mask and (1 shl 13) != 0,
        totalEpisodes ?: "", watchLink ?: "", slug ?: "", episodes ?: emptyList(), categories ?: emptyList(),
        seasons, suggestions ?: emptyList(), playerId ?: "", source, updatedAt, status ?: "", englishTitle ?: "",
        isDub, episodeCount, studio ?: ""
    )
}
