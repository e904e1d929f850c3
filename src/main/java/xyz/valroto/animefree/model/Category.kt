/*
 * Parcelable genre reference with a display name, a CategoryColor that defaults to BLUE, and an
 * optional url.
 */
package xyz.valroto.animefree.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Category(val name: String, val color: CategoryColor = CategoryColor.BLUE, val url: String = "") : Parcelable

enum class CategoryColor(val colorValue: Int) {
    BLUE(0xFF2196F3.toInt())
}
