/*
 * A vertical layout with a remove-ads label above a large BannerView. Callers set the label text,
 * whether to show it, and the fallback banner id, then call load. The anonymous BannerView
 * replaces the banner callbacks, so a loaded banner reveals this whole view and a failed one hides
 * it, instead of only toggling the container.
 */
package xyz.valroto.animefree.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The native ad slot of the detail screen. There is no native ad source, so load() goes straight to the
 * configured fallback banner (large). The view shows while that banner is loaded, with the remove-ads
 * label when asked for, and hides when it fails or no fallback is set.
 */
public class NativeAdView extends LinearLayout {
    private final TextView removeAds;
    private final BannerView container;
    private boolean showRemoveAd;
    private String fallbackBannerId = "";

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        removeAds = new TextView(context);
        // Hidden until a banner loads, so no label shows beside an empty slot.
        removeAds.setVisibility(GONE);
        container = new BannerView(context) {
            @Override
            public void onBannerLoaded() {
                NativeAdView.this.setVisibility(VISIBLE);
                // showRemoveAd is read only when the banner finishes loading, so setShowRemoveAd
                // must be called before then to apply to this load.
                removeAds.setVisibility(showRemoveAd ? VISIBLE : GONE);
            }

            @Override
            public void onBannerFailed() {
                // Hides the whole slot, label included, not just the container.
                NativeAdView.this.setVisibility(GONE);
            }
        };
        // Set before any load, since BannerView passes the size on only when it creates the
        // banner.
        container.setSize(BannerWrapper.BannerSize.LARGE);
        addView(removeAds);
        addView(container);
    }

    public void setTextRemoveAds(String text) {
        removeAds.setText(text);
    }

    public void setShowRemoveAd(boolean show) {
        showRemoveAd = show;
    }

    public void setConfigBannerWhenNativeFail(String bannerId) {
        fallbackBannerId = bannerId;
    }

    public void load() {
        // Tears down the previous banner first, so a reload or a cleared fallback id never leaves
        // an old ad showing.
        container.destroy();
        // A null or empty id leaves nothing to load, so the slot hides.
        if (TextUtils.isEmpty(fallbackBannerId)) {
            setVisibility(GONE);
            return;
        }
        container.load(fallbackBannerId);
    }
}
