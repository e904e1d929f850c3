// Stand-in for Pangle's banner sizes (com.pangle.global:ads-sdk is not served here).
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerSize {
    public static final PAGBannerSize BANNER_W_320_H_50 = new PAGBannerSize();
    public static final PAGBannerSize BANNER_W_300_H_250 = new PAGBannerSize();
}
