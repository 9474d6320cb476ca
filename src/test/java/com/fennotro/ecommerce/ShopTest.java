/*
 * Drives the shop screens end to end under Robolectric against the server state from
 * ServerTestBase. Each test registers a user with a profile address, logs in, moves from screen to
 * screen with follow(), and checks visible text, server tables and the user's balances. The first
 * test fills the cart by clicking through a category and a product's details, then pays from the
 * wallet. The second seeds the cart row directly and pays online, then edits the stored order to
 * drive tracking, review and return. Results of screens opened for a result are handed back with
 * back(), innermost screen first.
 */
package com.fennotro.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.Checkout;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Screens;
import server.ServerTestBase;
import server.State;

/** From the shop home: two products into the cart, one quantity raised, paid from the wallet, the order listed, then cancelled. */
public class ShopTest extends ServerTestBase {

    /** The row of a list that shows the text (the list laid out tall enough for every row). */
    static View row(RecyclerView list, String text) {
        // RecyclerView binds only the rows that fit its bounds, so the list is measured and laid
        // out at a fixed 1080 by 4000 pixels before the search. A list that was never laid out has
        // no children, and every lookup would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Screens.visibleText gives a List, so contains matches a whole shown text, not a
            // substring: "585.00" matches only a view showing exactly that. The first matching row
            // wins.
            if (Screens.visibleText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The message lists everything the list actually shows, so a failed lookup says what was
        // there.
        throw new AssertionError(text + " not in " + Screens.visibleText(list));
    }

    /** Hands a screen's result back to the one that opened it for a result. */
    void back(Activity from, Activity to) {
        // The intent that `to` started for a result is taken off its queue and paired with the
        // result code and data that `from` set, so `to` gets onActivityResult as after a real
        // finish. The queue entry is consumed, so each call must match exactly one earlier start
        // for a result.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /**
     * Fills the profile address fields that the billing screen joins into the shipping address;
     * the district and pincode set here are what the shipping-address check looks for. It returns
     * the same user so it can wrap register().
     */
    static State.User withAddress(State.User u) {
        u.extra.put("address", "12 Main Road");
        u.extra.put("village", "Kothrud");
        u.extra.put("taluka", "Haveli");
        u.extra.put("district", "Pune");
        u.extra.put("state", "Maharashtra");
        u.extra.put("pincode", "411038");
        return u;
    }

    @Test
    public void twoProductsBoughtFromTheWalletShowAsAPendingOrder() {
        // Starting with 5000 in the wallet covers the 585 cart, so the wallet option can pay in
        // full.
        State.User me = withAddress(register("9876566000", "pass1234", "1234", 5000));
        loginAs(me);
        EcommerceActivity shop = Robolectric.buildActivity(EcommerceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EcommerceActivity.class)).setup().get();
        settle();
        // The category and product names on the home screen show its data has loaded. The first
        // grid tile is then the category that lists both the oil and the rice.
        assertTrue(Screens.visibleText(shop).containsAll(List.of("Groceries", "Personal Care", "Bath Soap")));
        ((GridLayout) shop.findViewById(R.id.glCategories)).getChildAt(0).performClick();
        CategoryActivity category = follow(shop);
        RecyclerView products = category.findViewById(R.id.rvProducts);
        // The list row's cart icon adds the oil without opening its details; the rice is added
        // from its details screen instead, so both ways of adding are used.
        row(products, "Sunflower Oil").findViewById(R.id.ivAddToCart).performClick();
        settle();
        row(products, "Basmati Rice").performClick();
        ProductDetailsActivity details = follow(category);
        // The details screen shows the price 225, the description and the brand for the rice.
        assertTrue(Screens.visibleText(details).containsAll(List.of("Basmati Rice", "225", "Long grain rice", "Daawat")));
        details.findViewById(R.id.addToCartView).performClick();
        settle();

        // The cart is opened from the shop's menu, so it is followed from the shop screen, not
        // from the category screen.
        shadowOf(shop).clickMenuItem(R.id.miCart);
        CartActivity cart = follow(shop);
        LinearLayout lines = cart.findViewById(R.id.llCart);
        // There is one line per distinct product, so the two adds gave two lines.
        assertEquals(2, lines.getChildCount());
        lines.getChildAt(0).findViewById(R.id.ivAdd).performClick();
        settle();
        // 585 is the sum of price times quantity after the first line's quantity went up by one.
        // The total is shown without decimals here, unlike the order screens.
        assertEquals("585", ((TextView) cart.findViewById(R.id.tvTotalAmount)).getText().toString());

        cart.findViewById(R.id.checkoutView).performClick();
        BillingInformation billing = follow(cart);
        assertTrue(((TextView) billing.findViewById(R.id.tvShippingAddress)).getText().toString().contains("Pune - 411038"));
        billing.findViewById(R.id.payView).performClick();
        PaymentActivity payment = follow(billing);
        // The wallet option labels itself with the balance to two decimals: here the 5000 given at
        // registration.
        assertEquals("Wallet (₹5000.00)", ((RadioButton) payment.findViewById(R.id.rbWallet)).getText().toString());
        ((RadioButton) payment.findViewById(R.id.rbWallet)).setChecked(true);
        payment.findViewById(R.id.orderNowView).performClick();
        settle();
        // Results travel back innermost first, payment to billing and then billing to cart, before
        // the cart's dialog with the view-orders button is looked up below.
        back(payment, billing);
        back(billing, cart);
        // 5000 - 585 = 4415, so the wallet was debited by exactly the cart total.
        assertEquals(4415, me.balance, 0.001);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnViewOrders).performClick();
        OrdersActivity orders = follow(cart);
        List<String> shown = Screens.visibleText(orders);
        // The status and its count appear as one text for the single pending order, and the amount
        // appears with two decimals.
        assertTrue(shown.toString(), shown.containsAll(List.of("Pending(1)", "585.00")));
        row(orders.findViewById(R.id.rvOrders), "585.00").performClick();
        OrdersDetailsActivity order = follow(orders);
        shown = Screens.visibleText(order);
        assertTrue(shown.toString(), shown.containsAll(List.of("Sunflower Oil", "Basmati Rice", "Wallet", "Paid", "585.00")));

        // a pending order can be cancelled: the wallet gets the amount back
        order.findViewById(R.id.btnCancelOrder).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(order.getString(R.string.order_cancelled_successfully), ShadowToast.getTextOfLatestToast());
        // The refund brings the balance from 4415 back to the full 5000.
        assertEquals(5000, me.balance, 0.001);
    }

    /** The line of an order's details that shows the product. */
    static View line(OrdersDetailsActivity order, String product) {
        // Order lines are plain children of a LinearLayout, not a recycled list, so no layout pass
        // is needed before searching them.
        LinearLayout lines = order.findViewById(R.id.products_layout);
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (Screens.visibleText(lines.getChildAt(i)).contains(product)) return lines.getChildAt(i);
        }
        throw new AssertionError(product + " not in " + Screens.visibleText(lines));
    }

    @Test
    public void cartPaidOnlineIsTrackedThenReviewedAndReturnedOnceDelivered() {
        // With a zero wallet the wallet cannot cover the cart, and the balance check later shows
        // the online payment left it untouched.
        State.User me = withAddress(register("9876566010", "pass1234", "1234", 0));
        loginAs(me);
        // The cart row is seeded straight into the carts table for this customer, mapping product
        // ids to quantities as strings. It comes to the same 585 total as the first test.
        Map<String, Object> items = new LinkedHashMap<>(), cart = new LinkedHashMap<>();
        items.put("1011", "1");
        items.put("1021", "2");
        cart.put("customer_id", me.customerId);
        cart.put("items", items);
        state.table("carts").add(cart);
        // The cart screen is opened directly, with no shop screen behind it.
        CartActivity cartScreen = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        cartScreen.findViewById(R.id.checkoutView).performClick();
        BillingInformation billing = follow(cartScreen);
        billing.findViewById(R.id.payView).performClick();
        PaymentActivity payment = follow(billing);
        ((RadioButton) payment.findViewById(R.id.rbOnline)).setChecked(true);
        payment.findViewById(R.id.orderNowView).performClick();
        settle();
        // not paid: the app's error message and no order
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(payment.getString(R.string.error)));
        assertTrue(state.table("orders").isEmpty());
        // This arms the next online checkout to complete with this payment id, so the same button
        // now places the order.
        Checkout.payNextOrder("pay_566010");
        payment.findViewById(R.id.orderNowView).performClick();
        settle();
        back(payment, billing);
        back(billing, cartScreen);
        // The dialog button's label is checked against the string resource before the button is
        // clicked.
        TextView viewOrders = ShadowDialog.getLatestDialog().findViewById(R.id.btnViewOrders);
        assertEquals(cartScreen.getString(R.string.view_orders), viewOrders.getText().toString());
        viewOrders.performClick();
        OrdersActivity orders = follow(cartScreen);
        row(orders.findViewById(R.id.rvOrders), "585.00").performClick();
        OrdersDetailsActivity order = follow(orders);
        assertTrue(Screens.visibleText(order).containsAll(List.of("Online", "Paid", "585.00")));
        // The balance is still 0, because the online payment did not touch the wallet.
        assertEquals(0, me.balance, 0.001);

        // the shop confirms and packs the order; tracking shows both
        Map<String, Object> placed = state.table("orders").get(0);
        // Two status rows are written straight into the history table under the placed order's id.
        // The tracking dialog must show each time as a two-digit day, short month name, year and a
        // 12-hour clock with AM/PM.
        for (String[] h : new String[][]{{"ORDERED", "2024-03-05 10:00:00"}, {"PACKED", "2024-03-06 14:30:00"}}) {
            state.table("order_status_history").add(new LinkedHashMap<>(Map.of("order_id", placed.get("order_id"), "order_status", h[0], "status_date", h[1])));
        }
        order.findViewById(R.id.btnTrackOrder).performClick();
        settle();
        assertTrue(Screens.visibleText(ShadowDialog.getLatestDialog()).containsAll(List.of("05 Mar 2024 10:00 AM", "06 Mar 2024 02:30 PM")));

        // delivered: the rice is reviewed (first without stars), then asked back; the oil is not returnable
        placed.put("order_status", "DELIVERED");
        OrdersDetailsActivity delivered = Robolectric.buildActivity(OrdersDetailsActivity.class, order.getIntent()).setup().get();
        settle();
        line(delivered, "Basmati Rice").findViewById(R.id.review_view).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Saving with no stars is refused with a toast; the same sheet is then given a rating and
        // text and saved again.
        sheet.findViewById(R.id.saveView).performClick();
        assertEquals(delivered.getString(R.string.please_give_rating), ShadowToast.getTextOfLatestToast());
        ((RatingBar) sheet.findViewById(R.id.ratingBar)).setRating(4);
        ((TextView) sheet.findViewById(R.id.txtReview)).setText("Grains stay long");
        sheet.findViewById(R.id.saveView).performClick();
        settle();
        assertEquals(delivered.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());
        // The product details now list the new review with the reviewer's name next to one already
        // on file. View all opens the full list, where row() throws if either review is missing.
        line(delivered, "Basmati Rice").performClick();
        ProductDetailsActivity rice = follow(delivered);
        assertTrue(Screens.visibleText(rice).containsAll(List.of("Test User", "Grains stay long", "Ravi Patil")));
        rice.findViewById(R.id.viewAll).performClick();
        ReviewActivity reviews = follow(rice);
        row(reviews.findViewById(R.id.rvReview), "Grains stay long");
        row(reviews.findViewById(R.id.rvReview), "Fresh stock");

        // The oil's line hides its return button, so only the rice can be returned.
        assertEquals(View.GONE, line(delivered, "Sunflower Oil").findViewById(R.id.return_view).getVisibility());
        line(delivered, "Basmati Rice").findViewById(R.id.return_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(delivered.getString(R.string.return_requested), ShadowToast.getTextOfLatestToast());
        // A freshly opened screen hides the rice's return button once the return is on file, so no
        // second request can be made from it.
        OrdersDetailsActivity after = Robolectric.buildActivity(OrdersDetailsActivity.class, order.getIntent()).setup().get();
        settle();
        assertEquals(View.GONE, line(after, "Basmati Rice").findViewById(R.id.return_view).getVisibility());
    }
}
