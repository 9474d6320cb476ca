/*
 * Callback that receives four string values when details change.
 */
package app.store;

public interface DetailsListener {
   void onDetailsChanged(String first, String second, String third, String fourth);
}
