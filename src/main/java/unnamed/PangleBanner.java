/*
 * Adapts a PAG SDK banner to BannerWrapper. The constructor turns the wrapper's size into a banner
 * request. load() requests an ad for the unit ID, and a successful load stores the ad and renders
 * it into the given layout. Load, failure, impression and click events are forwarded to the
 * Listener, and destroy() releases the ad before the base class's own cleanup.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;

import kotlin.jvm.internal.Intrinsics;
import xyz.valroto.animefree.ads.BannerWrapper;

/**
 * 穿山甲Banner横幅广告
 */
public final class PangleBanner extends BannerWrapper {
    public final Listener listener;
    public final String adUnitId;
    public final PAGBannerRequest bannerRequest;
    public PAGBannerAd bannerAd;

    public PangleBanner(Context context,
                        Listener listener,
                        String adUnitId,
                        BannerSize adSize) {
        super(context, listener);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(adSize, "adSize");
        this.listener = listener;
        this.adUnitId = adUnitId;
        // Only SMALL maps to 320x50; every other BannerSize gets 300x250.
        this.bannerRequest = new PAGBannerRequest(adSize == BannerSize.SMALL ? PAGBannerSize.BANNER_W_320_H_50 : PAGBannerSize.BANNER_W_300_H_250);
    }

    @Override
    public void load(RelativeLayout parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        PAGBannerAd.loadAd(adUnitId, bannerRequest, new PAGBannerAdLoadListener() {
            @Override
            public void onAdLoaded(PAGBannerAd ad) {
                // When ad is null, no listener method is called. Otherwise onBannerLoaded fires
                // before the ad is stored and rendered.
                if (ad != null) {
                    listener.onBannerLoaded();
                    bannerAd = ad;
                    renderBanner(parent);
                }
            }

            @Override
            public void onError(int code, String message) {
                // The SDK's code and message are logged only; the listener just receives
                // onBannerFailed.
                Logger.error("PangleBanner", "onError " + code + " " + message);
                listener.onBannerFailed();
            }
        });
    }

    /**
     * Expects bannerAd to be set already; the load callback calls this right after storing the ad.
     */
    public final void renderBanner(RelativeLayout parent) {
        if (bannerAd != null) {
            // Attached before the view is added. Dismissals are not forwarded to the listener.
            bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    listener.onBannerShown();
                }

                @Override
                public void onAdClicked() {
                    listener.onBannerClick();
                }

                @Override
                public void onAdDismissed() {
                }
            });
        }
        //add bannerView
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner spans the parent's width, wraps its height and is centered horizontally.
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        View bannerView = bannerAd != null ? bannerAd.getBannerView() : null;
        if (bannerView != null) {
            bannerView.setLayoutParams(bannerLayoutParams);
        }
        // Clears the parent first, so it holds only this banner afterwards.
        parent.removeAllViews();
        parent.addView(bannerView);
    }

    @Override
    public void destroy() {
        // The ad is destroyed before the base class's cleanup runs.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.destroy();
    }
}
