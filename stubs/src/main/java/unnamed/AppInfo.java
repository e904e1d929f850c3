// Stand-in for AdFly's app info (com.adfly.sdk is not served): one random session id per process.
package unnamed;

import java.util.UUID;

public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();
    private final String sessionId = UUID.randomUUID().toString();

    public static AppInfo get() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }
}
