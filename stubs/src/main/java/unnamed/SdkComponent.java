// Stand-in for AdFly's component marker (com.adfly.sdk is not served).
package unnamed;

public interface SdkComponent {
}
