/*
 * Single-method callback that receives one message string.
 */
package app.core;

public interface MessageCallback {
    void onMessage(String message);
}
