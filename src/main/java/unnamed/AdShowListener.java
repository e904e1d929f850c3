// Stand-in for AdFly's show listener (com.adfly.sdk is not served; kept beside AdError, which it names).
package unnamed;

/**
 * Events of showing one VideoAd; only onShowError carries an AdError, the rest carry just the ad.
 */
public interface AdShowListener {
    void onShown(VideoAd ad);

    void onClosed(VideoAd ad);

    void onShowError(VideoAd ad, AdError error);

    void onClicked(VideoAd ad);

    void onStatusChanged(VideoAd ad);
}
