/*
 * Parcelable episode of an anime, with its page url, its number as id, and optional params,
 * sources, dub flag and playback progress.
 */
package xyz.valroto.animefree.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * id is the episode number as a string ("1", "2", ...), which is what matches an episode across
 * sources.
 */
@Parcelize
data class Episode(
    val url: String,
    val id: String,
    val params: String = "",
    val extraParams: String = "",
    val sources: String = "",
    val isDub: Boolean = false,
    var progress: Int = 0,
    val title: String = ""
) : Parcelable {

    /**
     * Maps null Strings to "" so the primary constructor's non-null fields always hold a value.
     */
    constructor(
        url: String, id: String, params: String?, extraParams: String?, sources: String?,
        isDub: Boolean, progress: Int, title: String?, mask: Int, marker: Any?
    ) : this(url, id, params ?: "", extraParams ?: "", sources ?: "", isDub, progress, title ?: "")

    /**
     * link and name are read-only aliases for url and id, computed on each read.
     */
    val link: String get() = url

    val name: String get() = id
}
