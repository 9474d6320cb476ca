package com.fennotro.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Screens;
import server.ServerTestBase;
import server.State;

/** From the shop home: two products into the cart, one quantity raised, paid from the wallet, the order listed, then cancelled. */
public class ShopTest extends ServerTestBase {

    /** The row of a list that shows the text (the list laid out tall enough for every row). */
    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.visibleText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + Screens.visibleText(list));
    }

    /** Hands a screen's result back to the one that opened it for a result. */
    void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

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
        State.User me = withAddress(register("9876566000", "pass1234", "1234", 5000));
        loginAs(me);
        EcommerceActivity shop = Robolectric.buildActivity(EcommerceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EcommerceActivity.class)).setup().get();
        settle();
        assertTrue(Screens.visibleText(shop).containsAll(List.of("Groceries", "Personal Care", "Bath Soap")));
        ((GridLayout) shop.findViewById(R.id.glCategories)).getChildAt(0).performClick();
        CategoryActivity category = follow(shop);
        RecyclerView products = category.findViewById(R.id.rvProducts);
        row(products, "Sunflower Oil").findViewById(R.id.ivAddToCart).performClick();
        settle();
        row(products, "Basmati Rice").performClick();
        ProductDetailsActivity details = follow(category);
        assertTrue(Screens.visibleText(details).containsAll(List.of("Basmati Rice", "225", "Long grain rice", "Daawat")));
        details.findViewById(R.id.addToCartView).performClick();
        settle();

        shadowOf(shop).clickMenuItem(R.id.miCart);
        CartActivity cart = follow(shop);
        LinearLayout lines = cart.findViewById(R.id.llCart);
        assertEquals(2, lines.getChildCount());
        lines.getChildAt(0).findViewById(R.id.ivAdd).performClick();
        settle();
        assertEquals("585", ((TextView) cart.findViewById(R.id.tvTotalAmount)).getText().toString());

        cart.findViewById(R.id.checkoutView).performClick();
        BillingInformation billing = follow(cart);
        assertTrue(((TextView) billing.findViewById(R.id.tvShippingAddress)).getText().toString().contains("Pune - 411038"));
        billing.findViewById(R.id.payView).performClick();
        PaymentActivity payment = follow(billing);
        assertEquals("Wallet (₹5000.00)", ((RadioButton) payment.findViewById(R.id.rbWallet)).getText().toString());
        ((RadioButton) payment.findViewById(R.id.rbWallet)).setChecked(true);
        payment.findViewById(R.id.orderNowView).performClick();
        settle();
        back(payment, billing);
        back(billing, cart);
        assertEquals(4415, me.balance, 0.001);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnViewOrders).performClick();
        OrdersActivity orders = follow(cart);
        List<String> shown = Screens.visibleText(orders);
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
        assertEquals(5000, me.balance, 0.001);
    }
}
