package app.store;

import com.fennotro.ecommerce.data.Product;

import java.util.ArrayList;

/**
 * Shows a page of products (or, on the details screen, the one product asked for).
 */
public interface ProductsListView {
    /**
     * On the details screen the list holds only the product asked for.
     */
    void showProducts(ArrayList<Product> products);
}
