// Stand-in for AdFly's unit config (com.adfly.sdk is not served).
package unnamed;

public interface UnitConfig {
    Config getConfig();

    String getPublisherName();
}
