/*
 * Opens ProductDetailsActivity for one product of an order, passing the id fixed when the row was
 * bound.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductDetailsActivity;

/**
 * A product row of an order: opens that product's details.
 */
public final class OrderProductClickListener implements View.OnClickListener {
    public final Activity activity;
    public final String productId;

    public OrderProductClickListener(Activity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        // The id is stored at construction, so a recycled row needs a new listener;
        // ProductClickListener fills the same "ProductID" key.
        intent.putExtra("ProductID", productId);
        activity.startActivity(intent);
    }
}
