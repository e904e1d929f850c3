/*
 * Re-exports the three kotlinx.coroutines flow marker Symbols NULL, UNINITIALIZED and DONE, so
 * that code here refers to the very same objects the flow internals use.
 */
package unnamed;

import kotlinx.coroutines.flow.internal.NullSurrogateKt;
import kotlinx.coroutines.internal.Symbol;

public final class Sentinels {
   public static final Symbol NULL = NullSurrogateKt.NULL;
   public static final Symbol UNINITIALIZED = NullSurrogateKt.UNINITIALIZED;
   public static final Symbol DONE = NullSurrogateKt.DONE;
}
