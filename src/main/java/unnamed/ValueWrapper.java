/*
 * Holds one reference, which may be null and never changes after construction.
 */
package unnamed;

/**
 * Boxes a map value (null included) so that it can be told apart from a marker.
 */
public final class ValueWrapper {
    public final Object ref;

    public ValueWrapper(Object ref) {
        this.ref = ref;
    }
}
