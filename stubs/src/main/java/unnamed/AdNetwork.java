// Stand-in for AdFly's event network (com.adfly.sdk is not served): it keeps the settings and sends nothing.
package unnamed;

import android.app.Application;

import java.util.Map;

public class AdNetwork {
    public static Settings settings;

    public static void init(Application application, Settings settings) {
        AdNetwork.settings = settings;
    }

    public interface Settings {
        String getSessionId();

        String buildUrl(String data);

        boolean accept(AdEvent event);

        Map<String, Object> getParams();

        Map<String, String> getHeaders(String data);
    }
}
