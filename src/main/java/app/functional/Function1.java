/*
 * Declares a one-argument function type from P1 to R, typed as a Kotlin Function.
 */
package app.functional;

public interface Function1<P1, R> extends kotlin.Function<R> {

    R invoke(P1 p1);
}
