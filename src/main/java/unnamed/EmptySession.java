/*
 * An incomplete kotlinx.coroutines job state that carries no handler list, only an active flag
 * fixed at construction.
 */
package unnamed;

import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.NodeList;

/**
 * getList is always null; toString reads Empty{Active} or Empty{New}.
 */
public final class EmptySession implements Incomplete {
    public final boolean active;

    public EmptySession(boolean active) {
        this.active = active;
    }

    @Override
    public NodeList getList() {
        return null;
    }

    @Override
    public boolean isActive() {
        // Returns the constructor flag unchanged. toString uses it to choose between Active and
        // New.
        return active;
    }

    @Override
    public String toString() {
        return "Empty{" + (this.isActive() ? "Active" : "New") + '}';
    }
}
