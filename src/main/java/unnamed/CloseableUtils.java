/*
 * Closes a resource at the end of a use block without hiding the error that ended the block.
 */
package unnamed;

import java.io.Closeable;

import kotlin.ExceptionsKt;

public final class CloseableUtils {
    /**
     * A null closeable does nothing. With no cause, a close failure propagates. With a cause, the
     * close failure is attached to it as suppressed and not rethrown. The outer catch rethrows
     * anything unchanged, without wrapping it.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable suppressed) {
                    ExceptionsKt.addSuppressed(cause, suppressed);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
