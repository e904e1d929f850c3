/*
 * Callers set the unit id and size, then call load or loadAd. Each load first tears down the
 * earlier banner and its child views, then builds a PangleBanner that renders into this layout and
 * reports back through the Listener methods, which only toggle visibility. Subclasses such as
 * NativeAdView's container override those callbacks to react in their own way.
 */
package xyz.valroto.animefree.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.PangleBanner;

/**
 * The banner slot of the detail and player screens: loads a Pangle banner of its size for its ad unit
 * into itself, and hides itself when the load fails.
 */
public class BannerView extends RelativeLayout implements BannerWrapper.Listener {
    private String adUnitId = "";
    /**
     * Read only when a banner is created, so a change takes effect on the next load.
     */
    private BannerWrapper.BannerSize size = BannerWrapper.BannerSize.SMALL;
    private BannerWrapper banner;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setSize(BannerWrapper.BannerSize size) {
        this.size = size;
    }

    public void load(String adUnitId) {
        setAdUnitId(adUnitId);
        loadAd();
    }

    /**
     * Replaces any earlier banner with a new load.
     */
    public void loadAd() {
        destroy();
        // This view is both the listener and the parent the banner renders into.
        banner = new PangleBanner(getContext(), this, adUnitId, size);
        banner.load(this);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void destroy() {
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
        // Clears whatever views the old banner added, so repeated loads do not stack ads.
        removeAllViews();
    }

    @Override
    public void onBannerLoaded() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onBannerFailed() {
        setVisibility(GONE);
    }

    @Override
    public void onBannerShown() {
    }

    @Override
    public void onBannerClick() {
    }
}
