/*
 * Loads remote images into ImageViews with one shared placeholder; Glide.with(view) ties each
 * request to the view's lifecycle.
 */
package unnamed

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import xyz.valroto.animefree.R

/** The app's image loading, through Glide. */
object GlideImages {

    @JvmStatic
    fun load(view: ImageView, url: String, target: BitmapImageViewTarget) {
        // An empty url starts no request and leaves the target's current image.
        if (url.isNotEmpty()) Glide.with(view).asBitmap().load(url).placeholder(R.drawable.placeholder).into(target)
    }

    @JvmStatic
    fun load(view: ImageView, url: String) {
        // An empty url shows the placeholder at once, so a reused view drops its old image.
        if (url.isEmpty()) view.setImageResource(R.drawable.placeholder)
        else Glide.with(view).load(url).placeholder(R.drawable.placeholder).into(view)
    }
}
