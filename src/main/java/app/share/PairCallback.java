/*
 * Callback interface that delivers two strings together in one result call.
 */
package app.share;

public interface PairCallback { void onResult(String first, String second); }
