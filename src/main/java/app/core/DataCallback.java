/*
 * Single-method callback that hands its caller a list of string-to-string maps.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;

public interface DataCallback {
    void onDataLoaded(ArrayList<HashMap<String, String>> data);
}
