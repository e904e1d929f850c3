// Stand-in for AdFly's start/stop source (com.adfly.sdk is not served): nothing starts or stops here, so
// the callback AdFlySdk sets is not called.
package unnamed;

public class AdStarter {
    public void setCallback(StartCallback callback) {
    }
}
