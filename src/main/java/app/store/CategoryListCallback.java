/*
 * Callback that receives a loaded list of categories.
 */
package app.store;

import com.fennotro.ecommerce.data.Category;

import java.util.ArrayList;

public interface CategoryListCallback {
   void onCategoriesLoaded(ArrayList<Category> list);
}
