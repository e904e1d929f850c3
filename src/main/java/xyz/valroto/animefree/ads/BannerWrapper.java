/*
 * Base for ad-network banners. A subclass is built with a context and a listener, load(parent)
 * puts its ad into parent and reports through the listener, and destroy releases it. BannerView
 * drives this cycle and destroys the old banner before each new one.
 */
package xyz.valroto.animefree.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * One banner ad of an ad network, rendered into a RelativeLayout; the listener hears how it went.
 */
public abstract class BannerWrapper {
    public enum BannerSize { SMALL, LARGE }

    public interface Listener {
        void onBannerLoaded();

        void onBannerFailed();

        void onBannerShown();

        void onBannerClick();
    }

    /**
     * Keeps neither argument; subclasses store whatever they need.
     */
    protected BannerWrapper(Context context, Listener listener) {
    }

    public abstract void load(RelativeLayout parent);

    /**
     * Subclasses release their ad first; this level holds nothing to release.
     */
    public void destroy() {
    }
}
