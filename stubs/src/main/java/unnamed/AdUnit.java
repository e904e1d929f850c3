// Stand-in for AdFly's ad unit type (com.adfly.sdk is not served).
package unnamed;

public interface AdUnit {
}
