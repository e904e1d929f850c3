/*
 * Parcelable description of one playable or still-to-be-resolved link, carrying the headers,
 * subtitle and flags a player needs. score is the only mutable field, and only prepare sets it
 * here.
 */
package xyz.valroto.animefree.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One link of an episode. label is "[CODE][host]" or the quality label shown; referer is the
 * Referer header to send; token is the extra value a source hands a provider. isFromWebView marks
 * an embed page that a provider still has to resolve; isAlternate is the dub flag.
 */
@Parcelize
data class LinkPlay(
    val link: String,
    val label: String,
    val quality: Int = 0,
    var score: Int = 0,
    val origin: String = "",
    val referer: String = "",
    val isFromWebView: Boolean = false,
    val userAgent: String = "",
    val cookie: String = "",
    val range: String = "",
    val subtitleUrl: String = "",
    val isAlternate: Boolean = false,
    val isSelected: Boolean = false,
    val subtitleType: String = "",
    val token: String = "",
    val isM3U8: Boolean = false
) : Parcelable {

    /**
     * Null Strings become "" so callers can pass absent values; link and label must still be
     * non-null.
     */
    constructor(
        link: String, label: String, quality: Int, score: Int, origin: String?, referer: String?,
        isFromWebView: Boolean, userAgent: String?, cookie: String?, range: String?, subtitleUrl: String?,
        isAlternate: Boolean, isSelected: Boolean, subtitleType: String?, token: String?, isM3U8: Boolean,
        mask: Int, marker: Any?
    ) : this(
        link, label, quality, score, origin ?: "", referer ?: "", isFromWebView, userAgent ?: "",
        cookie ?: "", range ?: "", subtitleUrl ?: "", isAlternate, isSelected, subtitleType ?: "",
        token ?: "", isM3U8
    )

    /**
     * Scores an http(s) link by its quality, so a 144p link scores 14 and a link of unknown
     * quality 0.
     */
    fun prepare() {
        // Integer division drops the last digit, so 1080 scores 108 and 720 scores 72. A link not
        // starting with http scores 0 even when its quality is known.
        score = if (link.startsWith("http")) quality / 10 else 0
    }
}
