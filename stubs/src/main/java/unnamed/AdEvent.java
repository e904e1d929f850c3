// Stand-in for AdFly's network event type (com.adfly.sdk is not served).
package unnamed;

public class AdEvent {
}
