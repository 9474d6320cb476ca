/*
 * Tests the Cashfree add-money paths on top of AddMoneyTestBase. The Prepaid screen's add-money
 * dialog leads to one Cashfree screen, the add-money menu leads to another, and a third takes UPI
 * payments to the caller's own address. For the older checkout, CFPaymentService is primed with a
 * reference id before paying. Its checkout activity is then built from the intent the screen
 * started, and its result is delivered back to the screen; without priming it answers unpaid. The
 * newer checkout is primed through CFPaymentGatewayService and has no activity hand-off here.
 * Balances and pg_orders rows are read from the server's state.
 */
package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cashfree.pg.CFPaymentService;
import com.cashfree.pg.api.CFPaymentGatewayService;

import com.fennotro.data.User;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeLatest;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeNew;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.AddMoneyMenu;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import server.State;
import upiapp.UpiApp;

/**
 * Add money through Cashfree: from the Prepaid screen's Add money, the order made on the server, then Cashfree's older checkout (paid:
 * Cashfree tells the server, which credits the wallet once) hands its answer back to the screen;
 * the add-money menu's Cashfree screen, paid or not in Cashfree's newer checkout; a UPI payment to the VPA tile's address (the caller's own).
 */
public class AddMoneyCashfreeTest extends AddMoneyTestBase {

    /** Pays the amount on the screen; the older checkout it opens answers paid with the reference id, or unpaid (null). */
    private void payInCheckout(Activity screen, String amount, String referenceId) {
        // Priming is done before the pay click, so it is in place when the checkout activity is
        // built below.
        if (referenceId != null) CFPaymentService.payNextOrder(referenceId);
        payAmount(screen, amount);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The typed amount reaches the checkout unchanged as a string extra, here "400" or "250".
        assertEquals(amount, started.getStringExtra(CFPaymentService.PARAM_ORDER_AMOUNT));
        Activity checkout = Robolectric.buildActivity(CFPaymentService.CheckoutActivity.class, started).setup().get();
        // The checkout's result code and data go back to the screen, and settle() lets the screen
        // finish its server call before the balance is checked.
        shadowOf(screen).receiveResult(started, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        settle();
    }

    private AddMoneyCashfree order(State.User me, String referenceId) {
        loginAs(me);
        AppHelper.currentUser = new User();
        MobileActivity prepaid = Robolectric.buildActivity(MobileActivity.class, new Intent().putExtra("ServiceType", "Prepaid-Mobile")).setup().get();
        settle();
        prepaid.findViewById(R.id.btnAddMoney).performClick();
        settle();
        // The dialog's UPI tile leads to the Cashfree screen, which follow() takes from what the
        // Prepaid screen started.
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_upi_layout).performClick();
        AddMoneyCashfree screen = follow(prepaid);
        assertEquals("Minimum amount is ₹ 100", ((TextView) screen.findViewById(R.id.text1)).getText().toString());
        payInCheckout(screen, "400", referenceId);
        // The order row is written with txn_type cashfree whether or not the checkout pays, since
        // both tests below pass through this check.
        assertEquals("cashfree", state.table("pg_orders").get(0).get("txn_type"));
        return screen;
    }

    @Test
    public void paidOrderCreditsTheWallet() {
        State.User me = register("9876500181", "pass1234", "1234", 0);
        // Paid with a reference id, so the balance goes 0 + 400 = 400 and the screen finishes.
        AddMoneyCashfree screen = order(me, "CF884411");

        assertEquals(400, me.balance, 0.001);
        assertEquals("Amount added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledOrderLeavesTheWalletAlone() {
        State.User me = register("9876500182", "pass1234", "1234", 0);
        // A null reference leaves the checkout unprimed. No money is credited, a cancel toast
        // appears, and the screen stays open for another try.
        AddMoneyCashfree screen = order(me, null);

        assertEquals(0, me.balance, 0.001);
        assertEquals("Payment cancelled by user", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void chosenModeOfTheOtherCashfreeScreenIsPaid() {
        State.User me = register("9876500184", "pass1234", "1234", 0);
        loginAs(me);
        AppHelper.currentUser = new User();
        AddMoneyCashfreeNew screen = openAmountForm(AddMoneyCashfreeNew.class, null);
        ListView modes = screen.findViewById(R.id.lvPaymentModes);
        // Five payment modes are listed; the mode at index 1 is chosen before paying 250.
        assertEquals(5, modes.getAdapter().getCount());
        modes.getAdapter().getView(1, null, modes).performClick();

        payInCheckout(screen, "250", "CF884412");
        assertEquals(250, me.balance, 0.001);
        assertEquals("Amount added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paymentToTheVpaTileCreditsTheCaller() {
        State.User me = register("9876500185", "pass1234", "1234", 0);
        loginAs(me);
        AppHelper.currentUser = new User();
        ResolveInfo upiApp = new ResolveInfo();
        upiApp.activityInfo = new ActivityInfo();
        upiApp.activityInfo.packageName = "com.example.upi";
        upiApp.activityInfo.name = "com.example.upi.Pay";
        // A resolvable app is registered for ACTION_CHOOSER, so the screen's UPI payment intent is
        // started as a chooser that the test can answer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), upiApp);
        MobileActivity prepaid = Robolectric.buildActivity(MobileActivity.class, new Intent().putExtra("ServiceType", "Prepaid-Mobile")).setup().get();
        settle();
        prepaid.findViewById(R.id.btnAddMoney).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.vpa_layout).performClick();
        AddMoneyCashfreeVPA screen = follow(prepaid);
        // The shown address is the caller's customer id in lower case, between a fixed prefix and
        // handle.
        assertEquals("srplus." + me.customerId.toLowerCase() + "@icici", ((TextView) screen.findViewById(R.id.tvVPA)).getText().toString());

        // 50 is under the ₹ 100 minimum, so the field shows an error and nothing is started. That
        // is why the next started activity is the one from paying 690.
        payAmount(screen, "50");
        assertEquals("Minimum amount is ₹ 100", ((EditText) screen.findViewById(R.id.txtUPIAmount)).getError().toString());
        payAmount(screen, "690");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // UpiApp.pay builds the UPI app's reply to the chooser. Delivering it credits the full 690
        // to the caller's own wallet.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, UpiApp.pay(chooser));
        settle();
        assertEquals(690, me.balance, 0.001);
        assertTrue(screen.isFinishing());
    }

    /**
     * Set by payFromTheMenu, so each menu test can check the balance of the user that call
     * registered.
     */
    private State.User menuUser;

    private AddMoneyCashfreeLatest payFromTheMenu(boolean paid) {
        menuUser = register("9876500183", "pass1234", "1234", 0);
        loginAs(menuUser);
        AddMoneyMenu menu = Robolectric.buildActivity(AddMoneyMenu.class).setup().get();
        settle();
        menu.findViewById(R.id.cashfree_payment_gateway_layout).performClick();
        AddMoneyCashfreeLatest screen = follow(menu);
        assertEquals("Minimum amount is ₹ 100", ((TextView) screen.findViewById(R.id.text1)).getText().toString());
        ListView modes = screen.findViewById(R.id.lvPaymentModes);
        assertEquals(5, modes.getAdapter().getCount());
        // Picks the first of the five modes. The newer checkout is primed only when paid is true,
        // and the pay click alone runs it to its answer.
        modes.getAdapter().getView(0, null, modes).performClick();
        if (paid) CFPaymentGatewayService.payNextOrder();
        payAmount(screen, "300");
        // The order amount is stored as the double 300.0, written whether or not the checkout
        // pays.
        assertEquals(300.0, state.table("pg_orders").get(0).get("amount"));
        return screen;
    }

    @Test
    public void menusCashfreeCheckoutPaidClosesTheScreen() {
        AddMoneyCashfreeLatest screen = payFromTheMenu(true);
        assertEquals(300, menuUser.balance, 0.001);
        assertEquals("Amount added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menusCashfreeCheckoutCancelledKeepsTheScreenOpen() {
        AddMoneyCashfreeLatest screen = payFromTheMenu(false);
        assertEquals(0, menuUser.balance, 0.001);
        assertEquals("Payment cancelled by user", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
