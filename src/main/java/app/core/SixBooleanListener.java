/*
 * Callback interface that delivers six Boolean values in one onResult call; being boxed, each may
 * be null.
 */
package app.core;

public interface SixBooleanListener {
    void onResult(Boolean bl, Boolean bl2, Boolean bl3, Boolean bl4, Boolean bl5, Boolean bl6);
}
