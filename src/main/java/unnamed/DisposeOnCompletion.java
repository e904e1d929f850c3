/*
 * Job completion node that disposes the held DisposableHandle once its job completes. invoke
 * forwards the cause to onCompletion, which ignores it.
 */
package unnamed;

import kotlin.Unit;

import kotlinx.coroutines.DisposableHandle;

public final class DisposeOnCompletion extends JobChildNode {
   public final DisposableHandle handle;

   public DisposeOnCompletion(DisposableHandle handle) {
      this.handle = handle;
   }

   @Override
   public void onCompletion(Throwable cause) {
      this.handle.dispose();
   }

   @Override
   public Unit invoke(Throwable cause) {
      onCompletion(cause);
      return Unit.INSTANCE;
   }
}
