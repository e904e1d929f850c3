// Stand-in for IAB Open Measurement's context holder (OMID is shipped only inside ad SDKs): keeps the
// application context.
package unnamed;

import android.content.Context;

public class ContextStore {
    private static final ContextStore INSTANCE = new ContextStore();
    private Context context;

    public static ContextStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public Context getContext() {
        return context;
    }
}
