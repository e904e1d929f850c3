/*
 * A coroutine context element registered under the shared static Key, carrying one mutable enabled
 * flag for any coroutine whose context holds it.
 */
package unnamed;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class CoroutineTaskContext extends AbstractCoroutineContextElement {
    public boolean enabled;

    public CoroutineTaskContext() {
        super(NAME);
    }

    public static final Key NAME = new Key();

    public static final class Key implements CoroutineContext.Key<CoroutineTaskContext> {
        public Key() {
        }
    }
}
