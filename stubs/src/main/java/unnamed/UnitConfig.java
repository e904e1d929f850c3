// Stand-in for AdFly's unit config (com.adfly.sdk is not served).
package unnamed;

public class UnitConfig {
    public Config config;
    public String publisherName;

    public Config getConfig() {
        return config;
    }

    public String getPublisherName() {
        return publisherName;
    }
}
