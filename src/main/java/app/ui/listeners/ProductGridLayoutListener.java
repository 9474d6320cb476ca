/*
 * On every global layout pass, splits the fragment's top-products grid into equal cells. Each
 * child's width and height are set to the grid's size divided by its column and row counts, and
 * its margins are zeroed.
 */
package app.ui.listeners;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import com.fennotro.ui.EcommerceFragmentNew;

public final class ProductGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EcommerceFragmentNew fragment;

    public ProductGridLayoutListener(EcommerceFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        int width = fragment.topProductsGrid.getWidth();
        int height = fragment.topProductsGrid.getHeight();
        int columns = fragment.topProductsGrid.getColumnCount();
        int rows = fragment.topProductsGrid.getRowCount();
        // Give every cell an equal share of the grid's width and height.
        int columnWidth = width / columns;
        int rowHeight = height / rows;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Children are taken row by row at index i * columns + j, so the grid must hold at
                // least rows × columns children.
                ViewGroup.LayoutParams vv = fragment.topProductsGrid.getChildAt(i * columns + j).getLayoutParams();
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) vv;
                // A cell already at its share is left alone: setting it again asks for another layout, endlessly.
                if (layoutParams.width == columnWidth && layoutParams.height == rowHeight && layoutParams.leftMargin == 0 && layoutParams.topMargin == 0) continue;
                layoutParams.width = columnWidth + 0;
                layoutParams.height = rowHeight + 0;
                layoutParams.setMargins(0, 0, 0, 0);
                fragment.topProductsGrid.getChildAt(i * columns + j).setLayoutParams(layoutParams);
            }
        }
    }
}
