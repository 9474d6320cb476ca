/*
 * Runs the Paytm add-money path through two screens. AddMoneyPaytm creates the order on the server
 * and starts PaytmPaymentActivity with that order's id. In that activity the first bank row is
 * tapped, and its result is handed back to AddMoneyPaytm. Priming PaytmSDK before the tap decides
 * whether 800 is credited and the screen closes, or the balance stays 0 and the screen stays open.
 */
package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.sr_plus.R;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.State;

/** Add money through Paytm: the ways to pay listed, an order made on the server, paid (Paytm tells the server) or not in Paytm's SDK. */
public class AddMoneyPaytmTest extends AddMoneyTestBase {

    /**
     * Set by payByNetBanking, so each test reads the balance of the user it registered.
     */
    private State.User me;

    private AddMoneyPaytm payByNetBanking(boolean paid) {
        me = register("9876500161", "pass1234", "1234", 0);
        loginAs(me);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddMoneyPaytm.class).putExtra("isDMT", Boolean.FALSE);
        AddMoneyPaytm screen = openAmountForm(AddMoneyPaytm.class, open);
        ListView modes = screen.findViewById(R.id.lvPaymentModes);
        assertEquals(5, modes.getAdapter().getCount());
        // The mode at index 1 of the five listed is chosen before paying 800.
        modes.getAdapter().getView(1, null, modes).performClick();
        payAmount(screen, "800");

        Map<String, Object> order = state.table("pg_orders").get(0);
        assertEquals("paytm", order.get("txn_type"));
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The payment screen is started with the same order id the server stored in pg_orders.
        assertEquals(order.get("order_id"), started.getStringExtra("order_id"));
        PaytmPaymentActivity paytm = Robolectric.buildActivity(PaytmPaymentActivity.class, started).setup().get();
        settle();
        RecyclerView banks = paytm.findViewById(R.id.rvOptions);
        // measure(0, 0) passes an unspecified spec; together with the layout pass it makes the
        // RecyclerView create the rows that getChildAt reads.
        banks.measure(0, 0);
        banks.layout(0, 0, 1000, 2000);
        // Priming has to happen before the first bank row is tapped, since the tap runs the
        // transaction.
        if (paid) PaytmSDK.payNextTransaction("TXN501");
        banks.getChildAt(0).performClick();
        settle();
        // The payment screen's result code and data are delivered to AddMoneyPaytm, whose toast
        // and finishing reflect the SDK's status.
        shadowOf(screen).receiveResult(started, shadowOf(paytm).getResultCode(), shadowOf(paytm).getResultIntent());
        return screen;
    }

    @Test
    public void paidOrderCreditsTheWalletAndClosesTheScreen() {
        AddMoneyPaytm screen = payByNetBanking(true);
        assertEquals(800, me.balance, 0.001);
        assertEquals("Txn Success", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unpaidOrderKeepsTheScreenOpen() {
        AddMoneyPaytm screen = payByNetBanking(false);
        assertEquals(0, me.balance, 0.001);
        assertEquals("Transaction cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
