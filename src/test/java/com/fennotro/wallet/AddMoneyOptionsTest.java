/*
 * Tests AddMoneyNew as reached from the AddMoneyOptions grid, for several ways of paying.
 * openOption logs in, sets the app's current user as a Retailer, builds the grid, finds the tile
 * with the matching title, checks its minimum, and follows its click to AddMoneyNew. Each test
 * then pays an amount through the AddMoneyTestBase helpers. For gateway ways it first queues the
 * next result of Razorpay Checkout or the Paytm SDK. Each test then checks the balance, the toast
 * or dialog, and whether the screen finishes.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennotro.data.User;
import com.fennotro.payment_gateway.AddMoneyTestBase;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.razorpay.Checkout;
import com.sr_plus.R;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import server.State;
import upiapp.UpiApp;

/** Add money options: the ways the server has on with their limits; a gateway way paid (or not) on its own screen. */
public class AddMoneyOptionsTest extends AddMoneyTestBase {

    private AddMoneyNew openCardOption(State.User me) {
        return openOption(me, "Razorpay Credit Card");
    }

    private AddMoneyNew openOption(State.User me, String title) {
        loginAs(me);
        // The current user is replaced with one whose type is Retailer before the grid is built.
        AppHelper.currentUser = new User();
        AppHelper.currentUser.setType("Retailer");
        AddMoneyOptions options = Robolectric.buildActivity(AddMoneyOptions.class).setup().get();
        settle();
        GridView grid = options.findViewById(R.id.gvOptions);
        // Twenty-one tiles are expected for this setup.
        assertEquals(21, grid.getAdapter().getCount());
        View card = null;
        // The loop stops at the first tile whose title matches. If none matches, card stays null
        // and the next line throws.
        for (int i = 0; i < grid.getAdapter().getCount() && card == null; i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            if (((TextView) v.findViewById(R.id.tvTitle)).getText().toString().equals(title)) card = v;
        }
        assertEquals("Min. Amt. ₹ 100", ((TextView) card.findViewById(R.id.tvMinimumAmount)).getText().toString());
        card.performClick();
        // follow yields the AddMoneyNew activity started by the tile's click.
        AddMoneyNew screen = follow(options);
        assertEquals(title, ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        return screen;
    }

    private void pay(AddMoneyNew screen, String amount) {
        payAmount(screen, R.id.txtAmount, R.id.btnAddMoney, amount);
    }

    @Test
    public void paidCardPaymentCreditsTheWallet() {
        State.User me = register("9876500171", "pass1234", "1234", 0);
        AddMoneyNew screen = openCardOption(me);
        // Queues a paid order id for the next Checkout, so paying 600 succeeds; the next test
        // omits it and the payment ends cancelled.
        Checkout.payNextOrder("pay_card_1");
        pay(screen, "600");

        assertEquals(600, me.balance, 0.001);
        assertEquals("Amount added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledCardPaymentLeavesTheWalletAlone() {
        State.User me = register("9876500172", "pass1234", "1234", 0);
        AddMoneyNew screen = openCardOption(me);
        // No order is queued here, so the checkout reports cancellation and the balance stays 0.
        pay(screen, "600");

        assertEquals(0, me.balance, 0.001);
        assertEquals("Error: Payment cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void openUpiPaymentPaidInAUpiAppCreditsTheWallet() {
        ResolveInfo upiApp = new ResolveInfo();
        upiApp.activityInfo = new ActivityInfo();
        upiApp.activityInfo.packageName = "com.example.upi";
        upiApp.activityInfo.name = "com.example.upi.Pay";
        // Registers a UPI app for chooser intents, so the chooser the screen starts has an app to
        // resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), upiApp);
        State.User me = register("9876500174", "pass1234", "1234", 0);
        AddMoneyNew screen = openOption(me, "Open UPI Payment");
        pay(screen, "600");

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // UpiApp.pay makes the payment named in the chooser's link and returns the UPI app's
        // answer, which is then delivered as the chooser's result.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, UpiApp.pay(chooser));
        settle();
        assertEquals("Money added to wallet successfully",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(600, me.balance, 0.001);
    }

    @Test
    public void paytmCreditCardPaidOnceItsNumberIsTypedCreditsTheWallet() {
        State.User me = register("9876500175", "pass1234", "1234", 0);
        AddMoneyNew screen = openOption(me, "Paytm Credit Card");
        pay(screen, "700");
        // peek leaves the intent queued so follow can still take it; the peeked intent is kept to
        // route the Paytm screen's result back to AddMoneyNew.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        PaytmPaymentActivity paytm = follow(screen);
        EditText number = paytm.findViewById(R.id.etCardNumber);
        // Tapping pay with the number empty only sets an error on the field.
        paytm.findViewById(R.id.btnPay).performClick();
        assertEquals("Please enter card number", number.getError().toString());

        number.setText("4111111111111111");
        ((EditText) paytm.findViewById(R.id.etCardExpiry)).setText("12/30");
        ((EditText) paytm.findViewById(R.id.etCardCvv)).setText("123");
        // Queues the id for the next Paytm transaction before the second tap.
        PaytmSDK.payNextTransaction("TXN700");
        paytm.findViewById(R.id.btnPay).performClick();
        settle();
        // The Paytm screen's result code and intent are delivered to AddMoneyNew against the
        // intent peeked above, as a returning activity result.
        shadowOf(screen).receiveResult(started, shadowOf(paytm).getResultCode(), shadowOf(paytm).getResultIntent());
        assertEquals("Txn Success", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(700, me.balance, 0.001);
    }

    @Test
    public void paytmWalletPaidAtATapCreditsTheWallet() {
        State.User me = register("9876500176", "pass1234", "1234", 0);
        AddMoneyNew screen = openOption(me, "Paytm Wallet");
        pay(screen, "800");
        Intent started = shadowOf(screen).peekNextStartedActivity();
        PaytmPaymentActivity paytm = follow(screen);
        // The wallet way hides the card number field, so a single tap pays.
        assertEquals(View.GONE, paytm.findViewById(R.id.etCardNumber).getVisibility());
        PaytmSDK.payNextTransaction("TXN800");
        paytm.findViewById(R.id.btnPay).performClick();
        settle();
        shadowOf(screen).receiveResult(started, shadowOf(paytm).getResultCode(), shadowOf(paytm).getResultIntent());
        assertEquals("Txn Success", ShadowToast.getTextOfLatestToast());
        assertEquals(800, me.balance, 0.001);
    }

    @Test
    public void amountUnderTheOptionsMinimumIsRefused() {
        AddMoneyNew screen = openCardOption(register("9876500173", "pass1234", "1234", 0));
        pay(screen, "50");
        assertEquals("Minimum amount to be added to wallet is ₹ 100", ((EditText) screen.findViewById(R.id.txtAmount)).getError().toString());
        // 50 is under the tile's minimum of 100, so no order reaches pg_orders.
        assertTrue(state.table("pg_orders").isEmpty());
    }
}
