/*
 * Read-only view over an org.json JSONObject. Every getter goes through an opt* lookup, so a
 * missing or mistyped key yields a default instead of throwing. The one-argument constructor keeps
 * the given object itself, and the field is public.
 */
package unnamed;

import org.json.JSONObject;

public class ImmutableJsonObject {
  public final JSONObject jsonObject;

  public ImmutableJsonObject() {
    this.jsonObject = new JSONObject();
  }

  public ImmutableJsonObject(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
  }

  public boolean has(String key) {
    return jsonObject.has(key);
  }

  /**
   * optBoolean without a default gives false when the key is missing or the value can't be read as
   * a boolean.
   */
  public boolean getBoolean(String key) {
    return jsonObject.optBoolean(key);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return jsonObject.optBoolean(key, defaultValue);
  }

  public int getInt(String key, int defaultValue) {
    return jsonObject.optInt(key, defaultValue);
  }

  /**
   * Returns null when the key is absent or its value is not a JSONObject.
   */
  public JSONObject getJsonObject(String key) {
    return jsonObject.optJSONObject(key);
  }

  public String getString(String key) {
    return jsonObject.optString(key);
  }

  public String getString(String key, String defaultValue) {
    return jsonObject.optString(key, defaultValue);
  }

  @Override
  public String toString() {
    return "ImmutableJSONObject{" +
        "jsonObject=" + jsonObject + '}';
  }
}
