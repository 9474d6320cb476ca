// Stand-in for carouselview's page binder callback (no registry serves the library).
package com.jama.carouselview;

import android.view.View;

/**
 * Fills the page at a position when it is shown.
 */
public interface CarouselViewListener {
    void onBindView(View view, int position);
}
