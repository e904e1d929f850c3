// Stand-in for IAB Open Measurement's setup step (OMID is shipped only inside ad SDKs): nothing to set up.
package unnamed;

import android.content.Context;

public class ContextSetup {
    public static void init(Context context) {
    }
}
