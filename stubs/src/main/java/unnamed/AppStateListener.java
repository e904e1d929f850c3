// Stand-in for AdFly's app foreground listener (com.adfly.sdk is not served).
package unnamed;

public interface AppStateListener {
    void onActivated();

    void onDeactivated();
}
