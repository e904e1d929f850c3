package unnamed;

/**
 * Declares no members and implements FlowSink as a raw type.
 */
public final class FlowCollectorStub<T> implements FlowSink {
}
