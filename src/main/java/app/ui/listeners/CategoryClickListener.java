/*
 * Opens CategoryActivity for one category when its view is clicked. It passes the category's ID
 * and name as the "CategoryID" and "CategoryName" extras.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ui.EcommerceFragmentNew;

public final class CategoryClickListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;
    /**
     * The category is fixed at construction, so each view needs its own listener bound to its own
     * category.
     */
    public final Category category;

    public CategoryClickListener(EcommerceFragmentNew fragment, Category category) {
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), CategoryActivity.class);
        intent.putExtra("CategoryID", category.getCategoryID());
        intent.putExtra("CategoryName", category.getCategoryName());
        fragment.startActivity(intent);
    }
}
