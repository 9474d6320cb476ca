/*
 * Opens the reviews screen for product 101 with a logged-in user and checks what its list shows.
 * ShopTest.row is called with one review's text before all visible texts are gathered and
 * compared.
 */
package com.fennotro.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Screens;
import server.ServerTestBase;

/** A product's "view all" reviews screen lists the server's reviews of that product. */
public class ReviewsTest extends ServerTestBase {

    @Test
    public void productReviewsAreListed() {
        loginAs(register("9876566300", "pass1234", "1234", 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("ProductID", "101");
        ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        settle();
        RecyclerView list = reviews.findViewById(R.id.rvReview);
        assertEquals(View.VISIBLE, list.getVisibility());
        ShopTest.row(list, "Good rice, cooks well");
        List<String> shown = Screens.visibleText(list);
        // The shown texts serve as the failure message. The names and "Fresh stock" must be
        // present, and "Fine oil" must not appear.
        assertTrue(shown.toString(), shown.containsAll(List.of("Ravi Patil", "Sunita Rao", "Fresh stock")));
        assertTrue(!shown.contains("Fine oil"));
    }
}
