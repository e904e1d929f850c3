/*
 * Shows an interactive ad in a given view. load fetches the ad data, showIcon starts loading its
 * icon image, and the image callback then shows or hides the close view, reports an impression and
 * wires up clicks. fetchCall and loadRequest hold the requests in flight and are set back to null
 * when they finish, so only one fetch runs at a time. destroy cancels both requests and clears the
 * icon and the data. The close view only hides the ad view and does not destroy anything.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.adfly.sdk.interactive.InteractiveAdView;

public class InteractiveAdPresenter implements InteractiveAdController {
    public final InteractiveAdView adView;

    /**
     * Copied from the refresh flag passed to load; it decides whether the close view is shown once
     * the icon arrives.
     */
    public boolean closeVisible;
    public DataRequest fetchCall;
    public ImageRequest loadRequest;

    public InteractiveAdData data;

    public InteractiveAdPresenter(InteractiveAdView view) {
        adView = view;
        adView.getCloseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void load(Context context, final boolean refresh, String placementId) {
        // A load call made while a fetch is pending is dropped with a log message, not queued.
        if (fetchCall != null) {
            Log.e("AdFly-Interactive", "is fetching. please try again later.");
            return;
        }
        fetchCall = InteractiveAdFetcher.fetch(context, placementId, new ResponseCallback<InteractiveAdData>() {
            @Override
            public void onFailure(int code, String message, String detail) {
                Log.e("AdFly-Interactive", "fetch data failed, please check the network");
                // fetchCall is cleared in both the failure and success callbacks, so the next load
                // call can go ahead.
                fetchCall = null;
            }

            @Override
            public void onSuccess(InteractiveAdData adData) {
                fetchCall = null;

                // When adView.isDestroyed() is true, the fetched data is thrown away.
                if (adView.isDestroyed()) {
                    return;
                }

                if (adData != null) {
                    showIcon(adData, refresh);
                } else {
                    Log.e("AdFly-Interactive", "Data format error");
                }
            }
        });
    }

    @Override
    public void onEvent(int event) {
    }

    @Override
    public void destroy() {
        if (fetchCall != null) {
            fetchCall.cancel();
            fetchCall = null;
        }

        if (loadRequest != null) {
            loadRequest.cancel();
            loadRequest = null;
        }
        adView.getIconView().setImageDrawable(null);
        data = null;
    }

    public final void showIcon(InteractiveAdData data, boolean refresh) {
        // Data without an icon url is never stored, so the presenter keeps whatever data it held
        // before.
        if (TextUtils.isEmpty(data.getIconUrl())) {
            Log.e("AdFly-Interactive", "icon url is empty");
            return;
        }
        this.data = data;
        this.closeVisible = refresh;
        loadRequest = ImageLoader.with(adView.getContext()).load(data.getIconUrl()).listener(callback).into(adView.getIconView());
    }

    public final Callback<Drawable> callback = new Callback<Drawable>() {
        @Override
        public void onComplete() {
            loadRequest = null;
        }

        @Override
        public void onResult(Drawable icon) {
            loadRequest = null;
            View closeView = adView.getCloseView();
            // data is null after destroy, so an image result that arrives late does nothing.
            if (data == null) {
                return;
            }

            if (closeView == null) {
                return;
            }

            if (closeVisible) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.GONE);
            }

            // The impression is reported only after the icon image has loaded, not when the ad
            // data arrives.
            TrackingReporter.getInstance().track(new String[] {data.getImpressionUrl()});

            adView.getIconView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }

                    // A click on a hidden view, for example after the close view set it to GONE,
                    // reports nothing and opens nothing.
                    if (adView.getVisibility() != View.VISIBLE) {
                        return;
                    }

                    TrackingReporter.getInstance().track(new String[] {data.getClickUrl()});
                    if (!TextUtils.isEmpty(data.getLandingUrl())) {
                        LinkOpener.open(adView.getContext(), data.getLandingUrl(), true);
                    } else {
                        Log.e("AdFly-Interactive", "load page url is empty");
                    }
                }
            });
        }
    };
}
