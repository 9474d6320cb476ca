/*
 * Opens the PayU add-money screen with a fixed launch intent. It primes PayUCheckoutPro to pay the
 * next transaction only when paid is true, then pays 900 and checks the order row. A paid
 * transaction credits 0 + 900 = 900 and finishes the screen. An unprimed one leaves the balance at
 * 0, shows a failure toast and keeps the screen open.
 */
package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fennotro.payment_gateway.payumoney.AddMoneyPayUMoney;
import com.payu.checkoutpro.PayUCheckoutPro;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Add money through PayU: the payment's parameters made on the server, the checkout paid (PayU tells the server) or failed. */
public class AddMoneyPayUTest extends AddMoneyTestBase {

    private AddMoneyPayUMoney pay(State.User me, boolean paid) {
        loginAs(me);
        // isDMT goes in as a boxed false and paymentMode as the int 7.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddMoneyPayUMoney.class).putExtra("isDMT", Boolean.FALSE).putExtra("paymentMode", 7);
        AddMoneyPayUMoney screen = openAmountForm(AddMoneyPayUMoney.class, open);
        // Priming comes before the pay click, and the payu order row is written in both cases.
        if (paid) PayUCheckoutPro.payNextTransaction("403993715521");
        payAmount(screen, "900");
        assertEquals("payu", state.table("pg_orders").get(0).get("txn_type"));
        return screen;
    }

    @Test
    public void paidTransactionCreditsTheWallet() {
        State.User me = register("9876500191", "pass1234", "1234", 0);
        AddMoneyPayUMoney screen = pay(me, true);
        assertEquals(900, me.balance, 0.001);
        assertEquals("Payment added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedTransactionLeavesTheWalletAlone() {
        State.User me = register("9876500192", "pass1234", "1234", 0);
        AddMoneyPayUMoney screen = pay(me, false);
        assertEquals(0, me.balance, 0.001);
        assertEquals("Failed to add payment", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
