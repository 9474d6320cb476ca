package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cashfree.pg.api.CFPaymentGatewayService;

import com.fennotro.data.User;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeLatest;
import com.fennotro.wallet.AddMoneyMenu;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.core.AppHelper;
import server.State;

/**
 * Add money through Cashfree: the order made on the server, then Cashfree's answer (handed to the
 * screen as its checkout hands it back) credits the wallet only when paid; the add-money menu's
 * Cashfree screen, paid or not in Cashfree's checkout.
 */
public class AddMoneyCashfreeTest extends AddMoneyTestBase {

    private AddMoneyCashfree order(State.User me) {
        loginAs(me);
        AppHelper.currentUser = new User();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddMoneyCashfree.class).putExtra("upi", true);
        AddMoneyCashfree screen = openAmountForm(AddMoneyCashfree.class, open);
        payAmount(screen, "400");
        return screen;
    }

    private void answer(AddMoneyCashfree screen, String status, String referenceId) {
        Map<String, Object> order = state.table("pg_orders").get(0);
        screen.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("orderId", (String) order.get("order_id"))
                .putExtra("orderAmount", "400.00").putExtra("referenceId", referenceId).putExtra("txStatus", status)
                .putExtra("txMsg", status.equals("SUCCESS") ? "Transaction successful" : "Payment cancelled by user"));
        settle();
    }

    @Test
    public void paidOrderCreditsTheWallet() {
        State.User me = register("9876500181", "pass1234", "1234", 0);
        AddMoneyCashfree screen = order(me);
        assertEquals("cashfree", state.table("pg_orders").get(0).get("txn_type"));

        answer(screen, "SUCCESS", "CF884411");
        assertEquals(400, me.balance, 0.001);
        assertEquals("Amount added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledOrderLeavesTheWalletAlone() {
        State.User me = register("9876500182", "pass1234", "1234", 0);
        AddMoneyCashfree screen = order(me);

        answer(screen, "CANCELLED", "");
        assertEquals(0, me.balance, 0.001);
        assertEquals("Payment cancelled by user", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private AddMoneyCashfreeLatest payFromTheMenu(boolean paid) {
        loginAs(register("9876500183", "pass1234", "1234", 0));
        AddMoneyMenu menu = Robolectric.buildActivity(AddMoneyMenu.class).setup().get();
        settle();
        menu.findViewById(R.id.cashfree_payment_gateway_layout).performClick();
        AddMoneyCashfreeLatest screen = follow(menu);
        assertEquals("Minimum amount is ₹ 100", ((TextView) screen.findViewById(R.id.text1)).getText().toString());
        ListView modes = screen.findViewById(R.id.lvPaymentModes);
        assertEquals(5, modes.getAdapter().getCount());
        modes.getAdapter().getView(0, null, modes).performClick();
        if (paid) CFPaymentGatewayService.payNextOrder();
        payAmount(screen, "300");
        assertEquals(300.0, state.table("pg_orders").get(0).get("amount"));
        return screen;
    }

    @Test
    public void menusCashfreeCheckoutPaidClosesTheScreen() {
        AddMoneyCashfreeLatest screen = payFromTheMenu(true);
        assertEquals("Amount added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menusCashfreeCheckoutCancelledKeepsTheScreenOpen() {
        AddMoneyCashfreeLatest screen = payFromTheMenu(false);
        assertEquals("Payment cancelled by user", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
