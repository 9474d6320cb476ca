/*
 * Applies a chosen product variant to a product row when one of its popup menu items is picked.
 * The item's order value indexes the variant list, and that entry supplies the details id, size
 * label, price, discount and cart quantity written into the holder's views. ProductListAdapter
 * builds the menu with each item's order equal to the variant's list index, which makes this
 * lookup line up, and fires the first item itself on every bind.
 */
package app.store;

import app.click.InputHelper;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import formatting.UnitFormatter;

public final class VariantMenuListener implements PopupMenu.OnMenuItemClickListener {
   public final ArrayList items;
   public final ProductListAdapter.ProductViewHolder holder;

   public VariantMenuListener(ArrayList items, ProductListAdapter.ProductViewHolder holder) {
      this.items = items;
      this.holder = holder;
   }

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      RoundRectView discountView = holder.discountView;
      TextView discountLabel = holder.discountLabel;
      TextView variantText = holder.variantText;
      TextView amountText = holder.amountText;
      // Lookup is by order, not item id, so variants whose ids failed to parse still resolve to
      // the right entry.
      ProductDetails details = (ProductDetails)this.items.get(item.getOrder());
      holder.productDetailsIdText.setText(details.getProduct_details_id());
      StringBuilder variantBuilder = new StringBuilder();
      variantText.setText(variantBuilder.append(details.getSize()).append(" ").append(UnitFormatter.format(details.getUnit_name())).toString());

      BigDecimal price;
      try {
         price = new BigDecimal(details.getUnit_price());
      } catch (Exception e) {
         price = BigDecimal.ZERO;
      }

      BigDecimal discount;
      try {
         discount = new BigDecimal(details.getDiscount());
      } catch (Exception e) {
         discount = BigDecimal.ZERO;
      }

      BigDecimal amount;
      // BigDecimal.compareTo returns -1, 0 or 1, so this branch runs only for a strictly positive
      // discount.
      if (discount.compareTo(BigDecimal.ZERO) == 1) {
         discountView.setVisibility(View.VISIBLE);
         holder.previousAmountLayout.setVisibility(View.VISIBLE);
         holder.previousAmountText.setText(price.stripTrailingZeros().toPlainString());
         StringBuilder discountBuilder = InputHelper.buildStringBuilder("-");
         discountLabel.setText(discountBuilder.append(discount.stripTrailingZeros().toPlainString()).append("%").toString());
         // Price minus discount percent, rounded half-up to whole units: e.g. 199 at 15% gives
         // 29.85 off, 169.15, shown as 169. Dividing by 100 always ends, so the exact divide
         // cannot throw.
         amount = price.subtract(discount.multiply(price).divide(new BigDecimal(100)));
         amount = amount.setScale(0, RoundingMode.HALF_UP);
      } else {
         discountView.setVisibility(View.INVISIBLE);
         holder.previousAmountLayout.setVisibility(View.INVISIBLE);
         holder.previousAmountText.setText("0");
         discountLabel.setText("-0%");
         // Without a discount the price is not rounded, only trailing zeros are stripped: 120.50
         // shows as 120.5 and 100.00 as 100.
         amount = price.stripTrailingZeros();
      }

      amountText.setText(amount.toPlainString());

      int quantity;
      try {
         quantity = Integer.parseInt(details.getCart_quantity());
      } catch (Exception e) {
         quantity = 0;
      }

      Integer count = quantity;
      // A variant already in the cart shows its count controls; otherwise the add button shows and
      // the count text is set to 1.
      if (quantity > 0) {
         holder.addToCartButton.setVisibility(View.INVISIBLE);
         holder.countLayout.setVisibility(View.VISIBLE);
         holder.countText.setText(count.toString());
      } else {
         holder.addToCartButton.setVisibility(View.VISIBLE);
         holder.countLayout.setVisibility(View.INVISIBLE);
         holder.countText.setText("1");
      }

      // Returning true marks the menu click as handled.
      return true;
   }
}
