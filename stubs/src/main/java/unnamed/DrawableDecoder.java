// Stand-in for AdFly's drawable decoder (com.adfly.sdk is not served): decodes the file as a bitmap
// (null when it is no image) and shows it in the view.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

public class DrawableDecoder implements ImageDecoder<Drawable> {
    @Override
    public Drawable decode(Context context, File file, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    @Override
    public void display(ImageView imageView, Drawable image) {
        imageView.setImageDrawable(image);
    }
}
