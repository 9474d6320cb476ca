/*
 * On click, copies the fragment's categories into a new list, leaving out any whose ID equals "0".
 * It then opens CategoriesActivity with that list under "CategoryList".
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public final class AllCategoriesClickListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;

    /**
     * This is a raw list, and each element is cast to Category inside the onClick loop.
     */
    public final ArrayList categories;

    public AllCategoriesClickListener(EcommerceFragmentNew fragment, ArrayList categories) {
        this.fragment = fragment;
        this.categories = categories;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), CategoriesActivity.class);
        ArrayList<Category> categoryList = new ArrayList<>();
        ArrayList<Category> list = categories;
        for (Category category : list) {
            // For example, IDs "0", "3" and "7" give a list holding "3" and "7". A null ID throws
            // here.
            if (!category.getCategoryID().equals("0"))
                categoryList.add(category);
        }
        // The list goes through the Serializable overload, so every Category it holds must be
        // Serializable.
        intent.putExtra("CategoryList", categoryList);
        fragment.startActivity(intent);
    }
}
