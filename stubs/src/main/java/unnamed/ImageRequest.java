// Stand-in for AdFly's pending image load (com.adfly.sdk is not served).
package unnamed;

public interface ImageRequest {
    void cancel();
}
