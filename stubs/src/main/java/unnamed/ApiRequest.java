// Stand-in for AdFly's request builder (com.adfly.sdk is not served): a url and its form parameters.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {
    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public ApiRequest(String url) {
        this.url = url;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
