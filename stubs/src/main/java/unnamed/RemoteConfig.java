// Stand-in for AdFly's remote config sections (com.adfly.sdk is not served).
package unnamed;

public class RemoteConfig {
    public static class Video {
        public Preload preload;

        public Preload getPreload() {
            return preload;
        }

        public static class Preload {
            public boolean enabled;

            public boolean isEnabled() {
                return enabled;
            }
        }
    }
}
