/*
 * Opens ProductDetailsActivity. Before starting it, the id TextView, the intent and the key
 * "ProductID" are handed to FormUtils.putTextExtra.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ui.EcommerceFragmentNew;

import app.click.FormUtils;

public final class ProductDetailsClickListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;
    /**
     * The view itself is kept and passed on at click time, not a value copied out of it at
     * construction.
     */
    public final TextView productIdView;

    public ProductDetailsClickListener(EcommerceFragmentNew fragment, TextView productIdView) {
        this.fragment = fragment;
        this.productIdView = productIdView;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), ProductDetailsActivity.class);
        FormUtils.putTextExtra(productIdView, intent, "ProductID");
        fragment.startActivity(intent);
    }
}
