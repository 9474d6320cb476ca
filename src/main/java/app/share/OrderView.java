/*
 * View callback with a single method that receives a message string.
 */
package app.share;

public interface OrderView {
    void onMessage(String message);
}
