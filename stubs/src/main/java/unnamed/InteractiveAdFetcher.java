// Stand-in for AdFly's interactive ad fetch (com.adfly.sdk is not served). The app hands it no url, so it
// reads the stub server setting itself: unset, it answers no fill (5003) at once; set, it asks the stub
// server's api.adfly.global for the placement (404 for an unknown one).
package unnamed;

import android.content.Context;
import android.net.Uri;

public class InteractiveAdFetcher {
    public static DataRequest fetch(Context context, String placementId, ResponseCallback<InteractiveAdData> callback) {
        String server = System.getProperty("animefree.server");
        if (server == null || server.isEmpty()) {
            return AdHttpClient.fail(5003, "Not fill", callback);
        }
        String url = server + "/api.adfly.global/api/ig/interactive?placementId=" + Uri.encode(placementId);
        return AdHttpClient.get(url, new ResponseParser<>(InteractiveAdData.class), callback);
    }
}
