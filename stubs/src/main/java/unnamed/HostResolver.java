// Stand-in for AdFly's host switcher (com.adfly.sdk is not served): no replacement host is current.
package unnamed;

public class HostResolver {
    private static final HostResolver INSTANCE = new HostResolver();

    public static HostResolver instance() {
        return INSTANCE;
    }

    public Host current() {
        return () -> null;
    }

    public interface Host {
        String host();
    }
}
