/*
 * Declares a no-argument function type returning R, typed as a Kotlin Function.
 */
package app.functional;

public interface Function0<R> extends kotlin.Function<R> {

    R invoke();
}
