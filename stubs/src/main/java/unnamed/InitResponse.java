// Stand-in for AdFly's init answer (com.adfly.sdk is not served): the JSON the server sent.
package unnamed;

import org.json.JSONObject;

public class InitResponse {
    public final JSONObject json;

    public InitResponse(JSONObject json) {
        this.json = json;
    }
}
