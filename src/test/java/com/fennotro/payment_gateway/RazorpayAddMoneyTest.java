/*
 * Drives the Razorpay add-money screen through three cases against the test server's state: a paid
 * order, an order left unpaid, and an amount below the minimum. Each test registers a new user
 * with an opening balance of 20 and opens the screen as that user. It then enters an amount and
 * checks the balance, the latest toast, whether the screen closed, and the rows the server
 * recorded.
 */
package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.razorpay.Checkout;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Add money through the Razorpay gateway: order on the server, payment answered, wallet credited only when paid. */
public class RazorpayAddMoneyTest extends AddMoneyTestBase {

    /**
     * Logs in first and only then builds the activity through setup and settles, so each test
     * starts from a screen that opened as this user.
     */
    private AddMoneyPG open(State.User u) {
        loginAs(u);
        AddMoneyPG screen = Robolectric.buildActivity(AddMoneyPG.class).setup().get();
        settle();
        return screen;
    }

    @Test
    public void paidOrderCreditsTheWallet() {
        State.User me = register("9876500041", "pass1234", "1234", 20);
        AddMoneyPG screen = open(me);
        assertEquals("Minimum amount is ₹ 100", ((TextView) screen.findViewById(R.id.text1)).getText().toString());

        // Without this call the order is answered as cancelled, as the next test shows. With it,
        // the 500 paid on top of the opening 20 gives the 520 checked below.
        Checkout.payNextOrder("pay_test_1");
        payAmount(screen, "500");

        assertEquals(520, me.balance, 0.001);
        assertEquals("Amount added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The newest transaction row is the credit, and its service is recorded as ONLINE_PAYMENT.
        assertEquals("ONLINE_PAYMENT", state.transactionsOf(me).get(0).service);
    }

    @Test
    public void unpaidOrderLeavesTheWalletAlone() {
        State.User me = register("9876500042", "pass1234", "1234", 20);
        AddMoneyPG screen = open(me);

        payAmount(screen, "500");

        assertEquals(20, me.balance, 0.001);
        assertEquals("Error: Payment cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(state.transactionsOf(me).isEmpty());
    }

    @Test
    public void amountUnderTheMinimumIsRefusedOnTheField() {
        State.User me = register("9876500043", "pass1234", "1234", 20);
        AddMoneyPG screen = open(me);

        // 50 is below the 100 minimum, so the error is set on the amount field and no pg_orders
        // row is written.
        payAmount(screen, "50");

        assertEquals("Minimum amount is ₹ 100", ((EditText) screen.findViewById(R.id.txtUPIAmount)).getError().toString());
        assertTrue(state.table("pg_orders").isEmpty());
    }
}
