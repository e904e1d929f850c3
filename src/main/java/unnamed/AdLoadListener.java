// Stand-in for AdFly's load listener (com.adfly.sdk is not served; kept beside AdError, which it names).
package unnamed;

/**
 * Receives the result of one load: the VideoAd on success, the AdError otherwise.
 */
public interface AdLoadListener {
    void onLoaded(VideoAd ad);

    void onFailed(AdError error);
}
