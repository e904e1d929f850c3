// Stand-in for AdFly's interactive ad data (com.adfly.sdk is not served): the icon and its links.
package unnamed;

import org.json.JSONObject;

public class InteractiveAdData {
    private final JSONObject json;

    public InteractiveAdData(JSONObject json) {
        this.json = json;
    }

    public String getIconUrl() {
        return json.optString("iconUrl");
    }

    public String getImpressionUrl() {
        return json.optString("impressionUrl");
    }

    public String getClickUrl() {
        return json.optString("clickUrl");
    }

    public String getLandingUrl() {
        return json.optString("landingUrl");
    }
}
