/*
 * A Kotlin Function type for lambdas that take three arguments and return R through invoke.
 */
package unnamed;

import kotlin.Function;

public interface ThreeArgFunction<P1, P2, P3, R> extends Function<R> {

    R invoke(P1 arg1, P2 arg2, P3 arg3);
}
