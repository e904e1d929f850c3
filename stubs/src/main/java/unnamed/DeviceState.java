// Stand-in for IAB Open Measurement's device state tracker (OMID is shipped only inside ad SDKs): nothing to set up.
package unnamed;

import android.content.Context;

public class DeviceState {
    private static final DeviceState INSTANCE = new DeviceState();

    public static DeviceState getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
