// Stand-in for AdFly's init listener (com.adfly.sdk is not served).
package unnamed;

public interface InitializationListener {
    void onInitializationFinished();
}
