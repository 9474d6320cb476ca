/*
 * Covers shop browsing against the test server's catalogue. A category screen opened for category
 * 1 lists its sub-categories; tapping one shows only that sub-category's brands and products. The
 * product details wishlist button adds the item once and reports a duplicate on the second tap,
 * and the wishlist screen then lists it. Search suggestions match names across products and
 * categories, and picking a category lists its products. The last test checks that a reply to an
 * earlier category tap does not fill the sub-category list of a later one.
 */
package com.fennotro.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Screens;
import server.ServerTestBase;

/** Browsing by sub-category (its brands and products), keeping a product in the wishlist, and searching. */
public class ShopBrowseTest extends ServerTestBase {

    @Test
    public void subCategoryThenWishlist() {
        loginAs(register("9876566200", "pass1234", "1234", 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("CategoryID", "1").putExtra("CategoryName", "Groceries");
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        settle();
        LinearLayout subCategories = category.findViewById(R.id.llSubCategory);
        // There are two sub-categories; child 1 is the oil one, so the rice product must not be
        // listed there.
        assertEquals(2, subCategories.getChildCount());
        subCategories.getChildAt(1).performClick();
        SubCategoryActivity oil = follow(category);
        List<String> shown = Screens.visibleText(oil);
        assertTrue(shown.toString(), shown.containsAll(List.of("Fortune", "Sunflower Oil", "180")));
        assertTrue(!shown.contains("Basmati Rice"));

        ShopTest.row(oil.findViewById(R.id.rvProducts), "Sunflower Oil").performClick();
        ProductDetailsActivity details = follow(oil);
        details.findViewById(R.id.ivAddWishlist).performClick();
        settle();
        assertEquals(details.getString(R.string.added_to_wishlist_successfully), ShadowToast.getTextOfLatestToast());
        // A second tap on the same product is answered with the already-in-wishlist toast rather
        // than a second add.
        details.findViewById(R.id.ivAddWishlist).performClick();
        settle();
        assertEquals(details.getString(R.string.already_in_wishlist), ShadowToast.getTextOfLatestToast());

        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        settle();
        // The row lookup itself is the check here; no assertion follows it.
        ShopTest.row(wishlist.findViewById(R.id.rvProducts), "Sunflower Oil");
    }

    @Test
    public void searchSuggestsByNameAndListsTheChosenCategory() {
        loginAs(register("9876566201", "pass1234", "1234", 0));
        EcommerceActivity shop = Robolectric.buildActivity(EcommerceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EcommerceActivity.class)).setup().get();
        settle();
        shadowOf(shop).clickMenuItem(R.id.miSearch);
        SearchActivity search = follow(shop);
        // The search view's child 0 is the query bar and child 1 is the suggestion list; the bar's
        // child 1 is the text field the query is typed into.
        ViewGroup bar = (ViewGroup) search.searchView.getChildAt(0), suggestions = (ViewGroup) search.searchView.getChildAt(1);
        ((EditText) bar.getChildAt(1)).setText("rice");
        settle();
        // "rice" matches a category and a product name, in that order, while "groc" matches only
        // the category.
        assertEquals(List.of("Rice", "Basmati Rice"), Screens.visibleText(suggestions));
        ((EditText) bar.getChildAt(1)).setText("groc");
        settle();
        assertEquals(List.of("Groceries"), Screens.visibleText(suggestions));
        suggestions.getChildAt(0).performClick();
        settle();
        RecyclerView products = search.findViewById(R.id.rvProducts);
        // Picking the category suggestion lists its products, from both of its sub-categories.
        ShopTest.row(products, "Basmati Rice");
        ShopTest.row(products, "Sunflower Oil");
    }

    @Test
    public void aLateSubCategoryReplyIsNotListedUnderTheNextCategory() throws InterruptedException {
        loginAs(register("9876566202", "pass1234", "1234", 0));
        EcommerceActivity shop = Robolectric.buildActivity(EcommerceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EcommerceActivity.class)).setup().get();
        settle();
        shop.findViewById(R.id.categoryViewAll).performClick();
        CategoriesActivity categories = follow(shop);
        // Personal Care is tapped, and Groceries again before the Personal Care reply is handled.
        int sent = server.started();
        categories.categoryContainer.getChildAt(1).performClick();
        for (int i = 0; i < 500 && server.answered() == sent; i++) Thread.sleep(10);
        Thread.sleep(300);
        categories.categoryContainer.getChildAt(0).performClick();
        settle();
        // Only the Groceries sub-categories, with "All" first, may be listed after the late reply.
        assertEquals(List.of("All", "Rice", "Oil"), Screens.visibleText(categories.subCategoryContainer));
    }
}
