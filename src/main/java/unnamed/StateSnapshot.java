/*
 * Contract for states that serialize themselves to a JSONObject and may throw JSONException while
 * doing so.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A state that can write itself as JSON (the two ends of a Transition).
 */
public interface StateSnapshot {
    JSONObject toJson() throws JSONException;
}
