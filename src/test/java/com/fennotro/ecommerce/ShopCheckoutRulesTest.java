/*
 * Covers two checkout rules. The first builds BillingInformation with an empty cart and a 300
 * total, goes to the address list and adds an address through the form's validation steps. It then
 * passes each result back by hand until billing shows the new address. The second opens
 * PaymentActivity with the wallet chosen for a 340 order and checks that no PLACE_ORDER call is
 * made.
 */
package com.fennotro.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.ServerTestBase;
import server.State;

/** Billing: a new delivery address replaces the registered one; small orders pay delivery; a low wallet stops the order. */
public class ShopCheckoutRulesTest extends ServerTestBase {

    /**
     * Billing receives the cart list and the total as a string. The list is empty here, so only
     * the total drives the amount shown.
     */
    private BillingInformation billing(String total) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingInformation.class)
                .putExtra("CartList", new ArrayList<Cart>()).putExtra("CartTotal", total);
        BillingInformation billing = Robolectric.buildActivity(BillingInformation.class, intent).setup().get();
        settle();
        return billing;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newDeliveryAddressIsCheckedThenChosen() {
        loginAs(ShopTest.withAddress(register("9876566100", "pass1234", "1234", 100)));
        BillingInformation billing = billing("300");
        // A 300 total is shown as 340, so this order gets a delivery charge of 40.
        assertEquals("340", ((TextView) billing.findViewById(R.id.tvTotalAmount)).getText().toString());

        billing.findViewById(R.id.editView).performClick();
        DeliveryAddressList list = follow(billing);
        list.findViewById(R.id.addNew).performClick();
        AddNewAddress form = follow(list);
        // Saving with empty fields stops at the name error. A five-digit mobile then stops at the
        // mobile error, and only the complete form saves.
        form.findViewById(R.id.saveView).performClick();
        assertEquals(form.getString(R.string.please_enter_name), ((EditText) form.findViewById(R.id.txtName)).getError());
        type(form, R.id.txtName, "Asha Patil");
        type(form, R.id.txtMobileNumber, "98765");
        form.findViewById(R.id.saveView).performClick();
        assertEquals(form.getString(R.string.please_enter_valid_mobile_number), ((EditText) form.findViewById(R.id.txtMobileNumber)).getError());
        type(form, R.id.txtMobileNumber, "9876500011");
        type(form, R.id.txtAddress, "4 Lake View");
        type(form, R.id.txtPincode, "440001");
        type(form, R.id.txtTaluka, "Nagpur");
        type(form, R.id.txtDistrict, "Nagpur");
        type(form, R.id.txtState, "Maharashtra");
        form.findViewById(R.id.saveView).performClick();
        settle();
        assertEquals(form.getString(R.string.address_saved_successfully), ShadowToast.getTextOfLatestToast());

        // The form's result goes to the address list, which then holds two entries: the registered
        // address and the new one. Clicking row 1 returns that address to billing, whose name and
        // shipping lines must then show it.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        settle();
        ListView addresses = list.findViewById(R.id.lvAddress);
        assertEquals(2, addresses.getCount());
        addresses.getAdapter().getView(1, null, addresses).performClick();
        shadowOf(billing).receiveResult(shadowOf(billing).getNextStartedActivityForResult().intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("Asha Patil", ((TextView) billing.findViewById(R.id.tvName)).getText().toString());
        assertTrue(((TextView) billing.findViewById(R.id.tvShippingAddress)).getText().toString().contains("Nagpur - 440001"));
    }

    @Test
    public void walletBelowTheTotalPlacesNoOrder() {
        loginAs(register("9876566101", "pass1234", "1234", 100));
        // The user is registered with 100 and the order total is 340. With the wallet chosen,
        // ordering must stop at the low-balance toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("CartList", new ArrayList<Cart>()).putExtra("DeliveryCharges", "40").putExtra("OrderTotal", "340")
                .putExtra("Address", new Address("-1", "Test User", "9876566101", "12 Main Road", "Haveli", "Pune", "Maharashtra", "411038"));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        settle();
        ((RadioButton) payment.findViewById(R.id.rbWallet)).setChecked(true);
        payment.findViewById(R.id.orderNowView).performClick();
        settle();
        assertEquals(payment.getString(R.string.your_wallet_balance_is_low), ShadowToast.getTextOfLatestToast());
        assertTrue(!server.calls.contains("PLACE_ORDER"));
    }
}
