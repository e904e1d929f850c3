/*
 * Pairs two StateSnapshots and serializes them as a JSON object with "from" and "to" keys.
 * toString returns that JSON text.
 */
package unnamed;

import org.json.JSONObject;

public class Transition {
    public StateSnapshot from;
    public StateSnapshot to;

    public Transition(StateSnapshot from, StateSnapshot to) {
        this.from = from;
        this.to = to;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("from", from.toJson());
            json.put("to", to.toJson());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
