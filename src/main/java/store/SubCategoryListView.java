package store;

import com.fennotro.ecommerce.data.SubCategory;

import java.util.ArrayList;

/**
 * Shows the sub-categories of a category.
 */
public interface SubCategoryListView {
    void showSubCategories(ArrayList<SubCategory> subCategories);
}
