// Stand-in for AdFly's ad loader interface (com.adfly.sdk is not served; kept beside AdListener).
package unnamed;

/**
 * Ad handle whose results go to the AdListener given through setListener.
 */
public interface AdLoader {
    void show();

    void setListener(AdListener listener);

    void loadAd();

    boolean isReady();

    void destroy();
}
