// Stand-in for AdFly's start/stop callback (com.adfly.sdk is not served).
package unnamed;

public interface StartCallback {
    void onStart();

    void onStop();
}
