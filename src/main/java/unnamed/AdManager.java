/*
 * Contract a screen uses for a full-screen ad: it sets a Listener, checks isLoaded before show,
 * and receives load, show, click and close events.
 */
package unnamed;

/**
 * A full-screen ad that a screen may show, and what it tells that screen.
 */
public interface AdManager {
    void setListener(Listener listener);

    boolean isLoaded();

    void show();

    interface Listener {
        void onAdLoaded();

        void onAdFailed();

        void onAdShowed();

        void onAdClicked();

        void onAdClosed();
    }
}
