/*
 * Lets the base class measure the width from its spec, then sets the height to 1.42 times that
 * width, ignoring the height spec. For example, 200 px wide gives 284 px tall.
 */
package xyz.valroto.animefree.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view whose height follows its width (a poster's 1 : 1.42). */
class ImageViewRatio @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, (measuredWidth * 1.42f).toInt())
    }
}
