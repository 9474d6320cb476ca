/*
 * Handles a size picked from a product's popup menu. The item's order selects its ProductDetails,
 * and the title shows the size and formatted unit. Unit price and discount are parsed as decimals,
 * and either falls back to zero if parsing throws. A positive discount shows the discount layout,
 * the original price and a rounded discounted price.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennotro.ecommerce.data.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import formatting.UnitFormatter;

public final class ProductSizeMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final ArrayList items;
    public final TextView titleView;
    public final LinearLayout discountLayout;
    public final TextView mrpView;
    public final TextView priceView;

    public ProductSizeMenuItemListener(ArrayList items, TextView titleView, LinearLayout discountLayout, TextView mrpView, TextView priceView) {
        this.items = items;
        this.titleView = titleView;
        this.discountLayout = discountLayout;
        this.mrpView = mrpView;
        this.priceView = priceView;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The menu item's order is used as the list index, so items must be added with an order
        // equal to their position in the list.
        ProductDetails details = (ProductDetails) items.get(menuItem.getOrder());
        titleView.setText(details.getSize() + " " + UnitFormatter.format(details.getUnit_name()));
        BigDecimal bigDecimal;
        BigDecimal bigDecimal1;
        try {
            bigDecimal = new BigDecimal(details.getUnit_price());
        } catch (Exception e) {
            bigDecimal = BigDecimal.ZERO;
        }
        try {
            bigDecimal1 = new BigDecimal(details.getDiscount());
        } catch (Exception e) {
            bigDecimal1 = BigDecimal.ZERO;
        }
        String price1;
        BigDecimal bigDecimal2;
        // BigDecimal.compareTo returns exactly 1 only when the discount is above zero. Zero,
        // negative or unparsable values take the else branch.
        if (bigDecimal1.compareTo(BigDecimal.ZERO) == 1) {
            discountLayout.setVisibility(View.VISIBLE);
            mrpView.setText(bigDecimal.stripTrailingZeros().toPlainString());
            // Apply the percentage discount, rounded to whole units.
            BigDecimal d2 = bigDecimal1.multiply(bigDecimal).divide(new BigDecimal(100));
            bigDecimal2 = bigDecimal.subtract(d2).setScale(0, RoundingMode.HALF_UP);
        } else {
            // INVISIBLE keeps the layout's space, so the row does not shift when switching between
            // sizes.
            discountLayout.setVisibility(View.INVISIBLE);
            mrpView.setText("0");
            // stripTrailingZeros turns "120.00" into a plain "120" when shown.
            bigDecimal2 = bigDecimal.stripTrailingZeros();
        }
        price1 = bigDecimal2.toPlainString();
        priceView.setText(price1);
        return true;
    }
}
