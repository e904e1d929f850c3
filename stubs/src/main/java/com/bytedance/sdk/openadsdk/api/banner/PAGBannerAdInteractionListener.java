// Stand-in for Pangle's banner interaction listener (com.pangle.global:ads-sdk is not served here).
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
