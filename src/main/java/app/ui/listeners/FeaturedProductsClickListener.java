/*
 * Opens ProductsActivity titled with the featured_products string. It passes a copy of the
 * fragment's product list, with null entries removed, under "ProductList".
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ui.EcommerceFragmentNew;
import com.sr_plus.R;

import java.util.ArrayList;

public final class FeaturedProductsClickListener implements View.OnClickListener {
    /**
     * This is a raw list, and its elements are cast to Product in the onClick loop.
     */
    public final ArrayList products;

    public final EcommerceFragmentNew fragment;

    public FeaturedProductsClickListener(EcommerceFragmentNew fragment, ArrayList products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
        intent.putExtra("Title", fragment.getResources().getString(R.string.featured_products));
        ArrayList<Product> featured_products = new ArrayList<>();
        ArrayList<Product> list = products;
        for (Product product : list) {
            // Null slots are dropped, so [A, null, B] is sent as [A, B]. The copy goes through the
            // Serializable overload.
            if (product != null)
                featured_products.add(product);
        }
        intent.putExtra("ProductList", featured_products);
        fragment.startActivity(intent);
    }
}
