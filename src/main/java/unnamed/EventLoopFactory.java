package unnamed;

public final class EventLoopFactory {

    /**
     * The loop is bound to whichever thread calls this.
     */
    public static final EventLoop createEventLoop() {
        return new ThreadEventLoop(Thread.currentThread());
    }
}
