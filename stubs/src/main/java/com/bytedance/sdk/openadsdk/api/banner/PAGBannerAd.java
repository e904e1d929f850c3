// Stand-in for Pangle's banner ad (com.pangle.global:ads-sdk is not served here): there is no ad server,
// so every load answers no fill (20001) on the main thread.
package com.bytedance.sdk.openadsdk.api.banner;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class PAGBannerAd {
    public static final int NO_FILL = 20001;

    public static void loadAd(String adUnitId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        // Pangle's loadAd requests an ad; this one ignores its arguments and always posts onError,
        // never onAdLoaded.
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "No fill"));
    }

    public abstract void setAdInteractionListener(PAGBannerAdInteractionListener listener);

    public abstract View getBannerView();

    public abstract void destroy();
}
