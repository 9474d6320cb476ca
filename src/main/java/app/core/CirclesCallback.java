/*
 * Single-method callback through which a list of Circle objects is delivered.
 */
package app.core;

import com.fennotro.data.Circle;

import java.util.ArrayList;

public interface CirclesCallback {
    void onCirclesReceived(ArrayList<Circle> circles);
}
