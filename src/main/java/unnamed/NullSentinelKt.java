/*
 * Holds shared wrapper constants and a rehash marker symbol. createWrapper returns the single
 * nullWrapper for null and the single trueWrapper for any value equal to Boolean.TRUE, so those
 * two cases reuse one instance each. Every other value gets a new ValueWrapper.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public final class NullSentinelKt {

    public static final Symbol rehashMarker = new Symbol("REHASH");

    public static final ValueWrapper wrapValue(final Object value) {
        return createWrapper(value);
    }

    public static final ValueWrapper createWrapper(final Object value) {
        if (value != null) {
            return value.equals(Boolean.TRUE) ? trueWrapper : new ValueWrapper(value);
        }
        return nullWrapper;
    }

    public static final ValueWrapper nullWrapper = new ValueWrapper(null);

    public static final ValueWrapper trueWrapper = new ValueWrapper(Boolean.TRUE);

    public static final Symbol getRehashMarker() {
        return rehashMarker;
    }

    /**
     * Declared to return Void but never returns, because it always throws.
     */
    public static final Void throwUnsupported() {
        throw new UnsupportedOperationException("not implemented");
    }

    public static final Void throwNotImplemented() {
        return NullSentinelKt.throwUnsupported();
    }
}
