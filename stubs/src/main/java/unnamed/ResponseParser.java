// Stand-in for AdFly's response parser (com.adfly.sdk is not served): builds the result type from the
// JSON object text through its (JSONObject) constructor.
package unnamed;

import org.json.JSONObject;

public class ResponseParser<T> {
    private final Class<T> type;

    public ResponseParser(Class<T> type) {
        this.type = type;
    }

    public T parse(String body) throws Exception {
        return type.getConstructor(JSONObject.class).newInstance(new JSONObject(body));
    }
}
