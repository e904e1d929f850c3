// Stand-in for Pangle's banner request (com.pangle.global:ads-sdk is not served here).
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerRequest {
    public PAGBannerRequest(PAGBannerSize size) {
    }
}
