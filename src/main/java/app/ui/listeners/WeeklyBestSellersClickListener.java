/*
 * Opens ProductsActivity titled with the weekly_best_sellers string and passes the fragment's
 * product list under "ProductList".
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ui.EcommerceFragmentNew;
import com.sr_plus.R;

import java.util.ArrayList;

public final class WeeklyBestSellersClickListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;

    public final ArrayList products;

    public WeeklyBestSellersClickListener(EcommerceFragmentNew fragment, ArrayList products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
        intent.putExtra("Title", fragment.getResources().getString(R.string.weekly_best_sellers));
        // The list is passed as held, with no null filtering, through the Serializable overload.
        // Its entries must therefore be Serializable.
        intent.putExtra("ProductList", products);
        fragment.startActivity(intent);
    }
}
