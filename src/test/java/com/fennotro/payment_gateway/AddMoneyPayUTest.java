package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.payment_gateway.payumoney.AddMoneyPayUMoney;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** Add money through PayU: the payment's parameters made on the server, the checkout paid (PayU tells the server) or failed. */
public class AddMoneyPayUTest extends ServerTestBase {

    private AddMoneyPayUMoney pay(State.User me, boolean paid) {
        loginAs(me);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddMoneyPayUMoney.class).putExtra("isDMT", Boolean.FALSE).putExtra("paymentMode", 7);
        AddMoneyPayUMoney screen = Robolectric.buildActivity(AddMoneyPayUMoney.class, open).setup().get();
        settle();
        assertEquals("Minimum amount is ₹ 100", ((TextView) screen.findViewById(R.id.text1)).getText().toString());
        ((EditText) screen.findViewById(R.id.txtUPIAmount)).setText("900");
        if (paid) PayUCheckoutPro.payNextTransaction("403993715521");
        screen.findViewById(R.id.btnPayAmount).performClick();
        settle();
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
