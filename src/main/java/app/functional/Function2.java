/*
 * Declares a two-argument function type from P1 and P2 to R, typed as a Kotlin Function.
 */
package app.functional;

public interface Function2<P1, P2, R> extends kotlin.Function<R> {

    R invoke(P1 p1, P2 p2);
}
