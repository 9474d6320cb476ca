/*
 * Turns a tap on a sub-category tile into a launch of SubCategoryActivity, carrying the tapped
 * SubCategory object itself as a Serializable extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.SubCategory;

/**
 * A sub-category tile on the category screen: opens that sub-category's products.
 */
public final class CategoryClickListener implements View.OnClickListener {
    public final CategoryActivity activity;
    public final SubCategory subCategory;

    public CategoryClickListener(CategoryActivity activity, SubCategory subCategory) {
        this.activity = activity;
        this.subCategory = subCategory;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SubCategoryActivity.class);
        // The key "SubCategory" must match what SubCategoryActivity reads;
        // SubCategoryClickListener sends under the same key.
        intent.putExtra("SubCategory", subCategory);
        activity.startActivity(intent);
    }
}
