/*
 * Parcelable trailer with a title, a video url and an optional thumbnail.
 */
package xyz.valroto.animefree.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Trailer(val title: String, val url: String, val thumbnail: String = "") : Parcelable
