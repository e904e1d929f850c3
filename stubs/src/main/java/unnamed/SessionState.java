// Stand-in for IAB Open Measurement's ad session registry (OMID is shipped only inside ad SDKs): nothing to set up.
package unnamed;

import android.content.Context;

public class SessionState {
    private static final SessionState INSTANCE = new SessionState();

    public static SessionState getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
