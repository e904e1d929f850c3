package unnamed;

import java.io.Closeable;

import kotlin.ExceptionsKt;

public final class CloseableUtils {
    /**
     * Closes a nullable resource. With a cause, a close failure is added as suppressed so the
     * original stays primary. Without one, close errors propagate unwrapped.
     */
    public static final void closeWithSuppressed(Closeable $this$closeWithSuppressed, Throwable cause) {
        try {
            if ($this$closeWithSuppressed != null) {
                if (cause == null) {
                    $this$closeWithSuppressed.close();
                    return;
                }
                try {
                    $this$closeWithSuppressed.close();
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
