// Stand-in for Pangle's banner load listener (com.pangle.global:ads-sdk is not served here).
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {
    void onAdLoaded(PAGBannerAd ad);

    void onError(int code, String message);
}
