// Stand-in for AdFly's InteractiveAdView (com.adfly.sdk is not served): a floating icon with a close
// button. loadAd hands the load to the controller the app sets (the SDK's presenter, app side).
package com.adfly.sdk.interactive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.InteractiveAdController;

public class InteractiveAdView extends FrameLayout {
    private final ImageView iconView;
    private final ImageView closeView;
    private InteractiveAdController controller;
    private boolean destroyed;

    public InteractiveAdView(Context context) {
        this(context, null);
    }

    public InteractiveAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setVisibility(GONE);
        addView(iconView);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public View getCloseView() {
        return closeView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    /**
     * True once the view is destroyed, so late results are dropped.
     */
    public boolean isDestroyed() {
        return destroyed;
    }

    public void setController(InteractiveAdController controller) {
        this.controller = controller;
    }

    public void loadAd(boolean refresh, String placementId) {
        if (controller != null && !destroyed) {
            controller.load(getContext(), refresh, placementId);
        }
    }

    public void destroy() {
        destroyed = true;
        if (controller != null) {
            controller.destroy();
        }
    }
}
