// Stand-in for IAB Open Measurement's context holder (OMID is shipped only inside ad SDKs): nothing to set up.
package unnamed;

import android.content.Context;

public class ContextStore {
    private static final ContextStore INSTANCE = new ContextStore();

    public static ContextStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
