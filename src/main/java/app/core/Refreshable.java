/*
 * Callback with a single onRefresh method that takes no arguments and returns nothing.
 */
package app.core;

public interface Refreshable {
    void onRefresh();
}
