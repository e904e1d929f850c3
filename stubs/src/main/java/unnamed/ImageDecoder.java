// Stand-in for AdFly's image decoder interface (com.adfly.sdk is not served).
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface ImageDecoder<T> {
    T decode(Context context, File file, int width, int height);

    void display(ImageView imageView, T image);
}
