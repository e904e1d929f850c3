package unnamed;

public final class TimeUtilsKt {
    public static final long packIndexed(long value, int index) {
        return packIndexedCore(value, index);
    }

    public static final long packFlagged(long value) {
        return packFlaggedCore(value);
    }

    public static final long toNanosPacked(long millis) {
        return toNanos(millis);
    }

    // The value is shifted left by one bit; the lowest bit carries the index or flag.
    public static final long packIndexedCore(long value, int index) {
        return index + (value << 1);
    }

    public static final long packFlaggedCore(long value) {
        // Example: value 5 gives raw 11, the same as packIndexed(5, 1).
        return (value << 1) + 1;
    }

    public static final long toNanos(long millis) {
        // Overflows silently past about 9.2e12 milliseconds.
        return millis * 1000000;
    }
}
