// Stand-in for AdFly's remote config sections (com.adfly.sdk is not served).
package unnamed;

public interface RemoteConfig {
    interface Video {
        Preload getPreload();

        interface Preload {
            boolean isEnabled();
        }
    }
}
