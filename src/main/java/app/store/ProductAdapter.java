/*
 * Fills a container with up to count product views inflated from layoutId, replacing what it held,
 * and wires each view to open ProductDetailsActivity with the product id. The price text comes
 * from price, which applies the first variant's percent discount. display and populate do the same
 * work.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import app.core.AppHelper;

/**
 * Lays the first count products of a home-page section into its layout, one product view each
 * (name, image and the first variant's price after discount); a null product (padding of a
 * two-column grid) keeps its place but shows nothing. A tap opens the product's details.
 */
public final class ProductAdapter {
    public final Context context;
    public final Activity activity;
    public final ViewGroup layout;
    public final int layoutId;
    public final int count;
    public final ArrayList<Product> products;

    public ProductAdapter(Context context, Activity activity, ViewGroup layout, int layoutId, int count, ArrayList<Product> products) {
        this.context = context;
        this.activity = activity;
        this.layout = layout;
        this.layoutId = layoutId;
        this.count = count;
        this.products = products;
    }

    public void display() {
        populate();
    }

    public void populate() {
        // Clearing first means a repeated call rebuilds the section instead of appending to it.
        layout.removeAllViews();
        // The loop stops at the smaller of count and the list size, so count 4 with 3 products
        // draws 3 views.
        for (int i = 0; i < count && i < products.size(); i++) {
            // Passing the layout without attaching gives the view the container's layout params,
            // and addView below places it.
            View view = LayoutInflater.from(context).inflate(layoutId, layout, false);
            final Product product = products.get(i);
            if (product == null) {
                // INVISIBLE rather than GONE keeps the empty cell's space, so the other products
                // keep their columns.
                view.setVisibility(View.INVISIBLE);
            } else {
                TextView name = view.findViewById(R.id.tvProductName);
                ImageView image = view.findViewById(R.id.ivProductImage);
                TextView amount = view.findViewById(R.id.tvAmount);
                // Each child view is null-checked, so the layout passed as layoutId may leave out
                // any of them.
                if (name != null) name.setText(product.getProduct_name());
                if (image != null) AppHelper.loadPlaceholderImage(context, image, product.getImage());
                if (amount != null && !product.getDetails_list().isEmpty()) {
                    amount.setText(price(product.getDetails_list().get(0)));
                }
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, ProductDetailsActivity.class);
                    intent.putExtra("ProductID", product.getProduct_id());
                    activity.startActivity(intent);
                });
            }
            layout.addView(view);
        }
    }

    /** Unit price less its percent discount, rounded to whole rupees when discounted. */
    static String price(ProductDetails details) {
        // Unreadable price or discount text counts as zero, so a bad discount shows the plain
        // price.
        BigDecimal unitPrice, discount;
        try {
            unitPrice = new BigDecimal(details.getUnit_price());
        } catch (Exception e) {
            unitPrice = BigDecimal.ZERO;
        }
        try {
            discount = new BigDecimal(details.getDiscount());
        } catch (Exception e) {
            discount = BigDecimal.ZERO;
        }
        if (discount.compareTo(BigDecimal.ZERO) > 0) {
            // For example, price 499 with 10 off gives 10 * 499 / 100 = 49.9, then 499 - 49.9 =
            // 449.1, which rounds half up to 449.
            return unitPrice.subtract(discount.multiply(unitPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP).toPlainString();
        }
        // Without a discount the decimals are kept but trailing zeros are dropped: 250.00 shows as
        // 250 and 99.50 as 99.5.
        return unitPrice.stripTrailingZeros().toPlainString();
    }
}
