/*
 * Lazily maps a Kotlin Sequence. Each iterator() call opens a fresh iterator on the source and
 * applies transformer only as next() runs. A source of 1, 2, 3 with x → x * 10 yields 10, 20, 30
 * one at a time and can be walked again.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class TransformingSequence<T, R> implements Sequence<R> {
   public final Sequence<T> sequence;
   public final Function1<T, R> transformer;

   public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
      Intrinsics.checkNotNullParameter(sequence, "sequence");
      Intrinsics.checkNotNullParameter(transformer, "transformer");
      // The casts drop the wildcards. The fields are only used to read elements from the source
      // and pass them to the transformer.
      this.sequence = (Sequence<T>) sequence;
      this.transformer = (Function1<T, R>) transformer;
   }

   @Override
   public Iterator<R> iterator() {
      return new Iterator<R>() {
         public final Iterator<T> iterator;

         {
            // Created once per outer iterator, so separate passes over the sequence do not share
            // position.
            this.iterator = TransformingSequence.this.sequence.iterator();
         }

         @Override
         public boolean hasNext() {
            return this.iterator.hasNext();
         }

         @Override
         public R next() {
            return TransformingSequence.this.transformer.invoke(this.iterator.next());
         }

         @Override
         public void remove() {
            // Removal is refused because the mapped view is read-only.
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         }
      };
   }
}
