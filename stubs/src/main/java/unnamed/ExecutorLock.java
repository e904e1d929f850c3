// Stand-in for AdFly's executor lock class (com.adfly.sdk is not served): only its class object is
// locked on.
package unnamed;

public final class ExecutorLock {
    private ExecutorLock() {
    }
}
