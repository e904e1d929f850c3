package xyz.valroto.animefree.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Category(val name: String, val color: CategoryColor = CategoryColor.BLUE, val url: String = "") : Parcelable

enum class CategoryColor(val colorValue: Int) {
    BLUE(0xFF2196F3.toInt()),
    GREEN(0xFF4CAF50.toInt()),
    ORANGE(0xFFFF9800.toInt()),
    PINK(0xFFE91E63.toInt()),
    PURPLE(0xFF9C27B0.toInt())
}
