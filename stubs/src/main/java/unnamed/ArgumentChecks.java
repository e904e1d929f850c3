// Stand-in for IAB Open Measurement's argument checks (OMID is shipped only inside ad SDKs).
package unnamed;

public class ArgumentChecks {
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
