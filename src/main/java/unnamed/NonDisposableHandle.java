/*
 * Shared no-op handle for kotlinx coroutines: dispose does nothing, it has no parent job, and
 * childCancelled returns false, so it never handles a child's cancellation.
 */
package unnamed;

import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;

public final class NonDisposableHandle implements ChildHandle, DisposableHandle {
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override
    public boolean childCancelled(Throwable cause) {
        return false;
    }

    @Override
    public Job getParent() {
        return null;
    }

    @Override
    public void dispose() {
        // Do nothing
    }

    @Override
    public String toString() {
        return "NonDisposableHandle";
    }
}
