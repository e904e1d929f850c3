package unnamed;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Declares no members and implements FlowCollector as a raw type; subclasses supply emit.
 */
public abstract class FlowCollectorStub<T> implements FlowCollector {
}
