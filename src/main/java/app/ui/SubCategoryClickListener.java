/*
 * Routes a tap on a sub-category row: the "all" row opens CategoryActivity with the parent
 * category's id and name, any other row opens SubCategoryActivity with the SubCategory object.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.SubCategory;

/**
 * A row of the categories screen's sub-category list: the "all" row (id "-1") opens the whole
 * category, any other row that sub-category's products.
 */
public final class SubCategoryClickListener implements View.OnClickListener {
    public final CategoriesActivity activity;
    public final SubCategory subCategory;

    public SubCategoryClickListener(CategoriesActivity activity, SubCategory subCategory) {
        this.activity = activity;
        this.subCategory = subCategory;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The id must be non-null, since equals is called on it; e.g. id "-1" with category "12"
        // and "Shoes" sends CategoryID "12" and CategoryName "Shoes" to CategoryActivity.
        if (subCategory.getSubCategoryID().equals("-1")) {
            intent = new Intent(activity, CategoryActivity.class);
            intent.putExtra("CategoryID", subCategory.getCategoryID());
            intent.putExtra("CategoryName", subCategory.getCategoryName());
        } else {
            intent = new Intent(activity, SubCategoryActivity.class);
            intent.putExtra("SubCategory", subCategory);
        }
        activity.startActivity(intent);
    }
}
