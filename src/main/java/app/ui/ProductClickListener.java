/*
 * Opens ProductDetailsActivity for the product whose id sits in a row's TextView, taken when the
 * row is tapped.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.ProductDetailsActivity;

import app.click.FormUtils;

/**
 * Opens the details of the product whose id the row holds.
 */
public final class ProductClickListener implements View.OnClickListener {
    public final Activity activity;
    public final TextView productIdText;

    public ProductClickListener(Activity activity, TextView productIdText) {
        this.activity = activity;
        this.productIdText = productIdText;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        // The view itself, not a copied string, goes to FormUtils.putTrimmedExtra, so what the
        // view holds at tap time decides the "ProductID" extra.
        FormUtils.putTrimmedExtra(productIdText, intent, "ProductID");
        activity.startActivity(intent);
    }
}
