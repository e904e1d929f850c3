// Stand-in for AdFly's host switcher (com.adfly.sdk is not served): no replacement host is current.
package unnamed;

public class HostResolver {
    private static final HostResolver INSTANCE = new HostResolver();
    private final Host current = new Host();

    public static HostResolver instance() {
        return INSTANCE;
    }

    public Host current() {
        return current;
    }

    public static class Host {
        public String host;

        public String host() {
            return host;
        }
    }
}
