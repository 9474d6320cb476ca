/*
 * Callback interface that delivers seven String values in one onResult call.
 */
package app.core;

public interface SevenStringListener {
    void onResult(String string, String string2, String string3, String string4, String string5, String string6, String string7);
}
