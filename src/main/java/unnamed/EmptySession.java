package unnamed;

/**
 * getSession is always null; toString reads Empty{Active} or Empty{New}.
 */
public final class EmptySession implements Session {
    public final boolean active;

    public EmptySession(boolean active) {
        this.active = active;
    }

    @Override
    public DisposableHandle getSession() {
        return null;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "Empty{" + (this.isActive() ? "Active" : "New") + '}';
    }
}
