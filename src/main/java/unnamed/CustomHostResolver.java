/*
 * Maps original hosts to replacement hosts using the hosts map. It returns null when the map is
 * unset, when the publisher id reads "0", or when the mapped value fails the format check.
 */
package unnamed;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class CustomHostResolver {
    public Map<String, String> hosts;

    // A mapped host is only used if it contains a dot and does not start with one.
    public String getEasylogHost() {
        if (this.hosts == null) {
            return null;
        }
        // A publisher id whose string form is "0" turns off every custom host.
        if (AdSdk.getInstance().publisherId != null && "0".equals(AdSdk.getInstance().publisherId.toString())) {
            Log.e("AdFly", "invalid publisher, don't use custom host");
            return null;
        }
        String host = this.hosts.get("easylog");
        if (host == null || !host.contains(".") || host.startsWith(".")) {
            return null;
        }
        return host;
    }

    public String getHostForUrl(String url) {
        if (this.hosts == null) {
            return null;
        }
        if (AdSdk.getInstance().publisherId != null && "0".equals(AdSdk.getInstance().publisherId.toString())) {
            Log.e("AdFly", "invalid publisher, don't use custom host");
            return null;
        }
        String host = null;
        try {
            // A malformed URL is printed and then handled like an unmapped host.
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (host == null) {
            return null;
        }
        // The lookup uses the exact host, so for a URL whose host is a.b the key is a.b, and port
        // and path play no part.
        String customHost = this.hosts.get(host);
        // Values such as ".cdn" or "local" are rejected, and null is returned.
        if (customHost == null || !customHost.contains(".") || customHost.startsWith(".")) {
            return null;
        }
        return customHost;
    }
}
