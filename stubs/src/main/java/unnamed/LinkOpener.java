// Stand-in for AdFly's landing page opener (com.adfly.sdk is not served): opens the url in a browser.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkOpener {
    public static void open(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
