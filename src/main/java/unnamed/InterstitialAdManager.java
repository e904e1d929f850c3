/*
 * Process-wide wrapper around one AdController that forwards its events to a single replaceable
 * Listener. getInstance builds it lazily under the class lock, and the constructor registers the
 * forwarding AdListener before calling loadAd, so load results always reach the forwarder. Screens
 * call setListener, check isLoaded and then show; events that arrive while no listener is set are
 * dropped.
 */
package unnamed;

import android.content.Context;

import xyz.valroto.animefree.utils.AppConfig;

/**
 * The full-screen ad of the player (before playback and on leaving): AdFly's rewarded video for
 * AppConfig.interstitialAdId(), loaded when the manager is first asked for. Without an ad it is not
 * loaded, so playback does not wait, and show() only reports a failure.
 */
public final class InterstitialAdManager implements AdManager {
    /**
     * Guarded by the class lock through the synchronized getInstance.
     */
    private static InterstitialAdManager instance;

    private final AdController controller;
    /**
     * Only one listener at a time; a later setListener replaces the earlier one.
     */
    private Listener listener;

    private InterstitialAdManager(String placementId) {
        controller = new AdController(placementId);
        controller.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess(AdController ad) {
                if (listener != null) listener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailure(AdController ad, SdkAdError error) {
                // Load failures and show errors both reach the listener as onAdFailed.
                if (listener != null) listener.onAdFailed();
            }

            @Override
            public void onAdShowed(AdController ad) {
                if (listener != null) listener.onAdShowed();
            }

            @Override
            public void onAdShowError(AdController ad, SdkAdError error) {
                if (listener != null) listener.onAdFailed();
            }

            @Override
            public void onAdClosed(AdController ad) {
                if (listener != null) listener.onAdClosed();
            }

            @Override
            public void onAdClick(AdController ad) {
                if (listener != null) listener.onAdClicked();
            }
        });
        controller.loadAd();
    }

    public static synchronized InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager(AppConfig.interstitialAdId());
        }
        return instance;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLoaded() {
        // True only once the controller reports an ad ready; show is not gated on it here.
        return controller.isReady();
    }

    @Override
    public void show() {
        controller.show();
    }
}
