/*
 * Base for coroutine completion handlers: a lock-free list node that is also a Throwable-to-Unit
 * callback.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

public abstract class CompletionHandlerBase extends LockFreeLinkedListNode implements Function1<Throwable, Unit> {
   public abstract void onCompletion(Throwable cause);
}
