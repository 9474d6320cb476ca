/*
 * Resizes the children of HomeFragment1's services grid after the grid has been laid out, dividing
 * its measured width and height evenly among the columns and rows.
 */
package com.fennotro.ui;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;

public final class GridLayoutSizer implements ViewTreeObserver.OnGlobalLayoutListener {

    public final HomeFragment1.ServiceGridModel fragmentHolder;

    public GridLayoutSizer(HomeFragment1.ServiceGridModel fragmentHolder) {
        this.fragmentHolder = fragmentHolder;
    }

    // Gives every grid cell an equal share of the grid, with a 5px margin on each side
    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        int width = this.fragmentHolder.homeFragment.servicesGrid.getWidth();
        int height = this.fragmentHolder.homeFragment.servicesGrid.getHeight();
        int columnCount = this.fragmentHolder.homeFragment.servicesGrid.getColumnCount();
        int rowCount = this.fragmentHolder.homeFragment.servicesGrid.getRowCount();
        // Integer division drops any remainder, so a 1003px wide grid with 4 columns gives 250px
        // cells and leaves 3px unused; column and row counts must be non-zero.
        int cellWidth = width / columnCount;
        int cellHeight = height / rowCount;
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                // Children are read in row-major order, so row 1, column 2 of a 4-column grid is
                // child 6; the grid needs at least rowCount times columnCount children.
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) this.fragmentHolder.homeFragment.servicesGrid.getChildAt((row * columnCount) + column).getLayoutParams();
                // Subtracting 10 offsets the two 5px margins, so 240 plus 5 plus 5 fills a 250px
                // cell exactly.
                layoutParams.width = cellWidth - 10;
                layoutParams.height = cellHeight - 10;
                layoutParams.setMargins(5, 5, 5, 5);
                this.fragmentHolder.homeFragment.servicesGrid.getChildAt((row * columnCount) + column).setLayoutParams(layoutParams);
            }
        }
    }
}
