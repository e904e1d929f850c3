// Stand-in for AdFly's start/stop source (com.adfly.sdk is not served): start() and stop() reach the
// callback that AdFlySdk sets.
package unnamed;

public class AdStarter {
    private StartCallback callback;

    public void setCallback(StartCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (callback != null) callback.onStart();
    }

    public void stop() {
        if (callback != null) callback.onStop();
    }
}
