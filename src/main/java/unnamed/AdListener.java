// Stand-in for AdFly's rewarded ad listener (com.adfly.sdk is not served; kept beside AdController and
// SdkAdError, which it names).
package unnamed;

/**
 * Callbacks about one ad, each naming its AdController; the load and show failures also carry an
 * SdkAdError.
 */
public interface AdListener {
    void onAdLoadSuccess(AdController ad);

    void onAdLoadFailure(AdController ad, SdkAdError error);

    void onAdShowed(AdController ad);

    void onAdShowError(AdController ad, SdkAdError error);

    void onAdClosed(AdController ad);

    void onAdClick(AdController ad);
}
