/*
 * Drives a prepaid mobile recharge from the mobile screen through the confirm screen, the
 * promocode picker and the PIN screen. It checks that picking a code that does not fit gives a
 * toast, that a fitting code shows on the confirm screen, and that the paid recharge is followed
 * by a cashback credit. The picker's and the PIN screen's results are handed back to the confirm
 * screen by hand with receiveResult, in the order the screens were started.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** A promocode on the mobile recharge confirm screen: only one that fits is applied; its cashback. */
public class PromocodeTest extends PaymentTestBase {

    @Test
    public void applicablePromocodeIsAppliedAndCreditsItsCashback() {
        State.User u = register("9876500001", "pass1234", "1234", 500);
        loginAs(u);
        Intent intent = new Intent().putExtra("ServiceType", "Prepaid-Mobile");
        intent.setClassName("com.sr_plus", MobileActivity.class.getName());
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        settle();
        set(screen, R.id.txtMobileNumber, "9812345678");
        settle();
        MobileRechargeConfirm confirm = proceed(screen, R.id.txtAmount, "199");
        confirm.findViewById(R.id.tvApplyPromocode).performClick();

        SelectPromocode promos = follow(confirm);
        ListView list = promos.findViewById(R.id.lvPromocode);
        // Two codes are offered; row 0 carries a 199 minimum, which this 199 recharge meets.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Applicable on a minimum recharge or bill payment of ₹ 199. Can be used 1 Times per user",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTerms)).getText().toString());
        // Row 1 is clicked first: its code does not fit this transaction, so it must be turned
        // down with a toast before the fitting row is chosen.
        list.getAdapter().getView(1, null, list).performClick();
        settle();
        assertEquals("This promocode is not applicable for this transaction", ShadowToast.getTextOfLatestToast());
        list.getAdapter().getView(0, null, list).performClick();
        settle();
        // The picker's result goes back under the intent the confirm screen started it with;
        // without this step the chosen code would not reach the confirm screen.
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent,
                shadowOf(promos).getResultCode(), shadowOf(promos).getResultIntent());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.promocode_layout).getVisibility());
        assertEquals("FLAT20", ((TextView) confirm.findViewById(R.id.tvPromocode)).getText().toString());

        confirm.findViewById(R.id.btnConfirm).performClick();
        EnterPIN pin = follow(confirm);
        ((EditText) pin.findViewById(R.id.otp_view)).setText("1234");
        settle();
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent,
                shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        settle();
        // 500 − 199 for the recharge + 20 cashback from FLAT20 = 321, and the newest transaction
        // is the cashback credit.
        assertEquals(321.0, u.balance, 0.001);
        assertEquals("Promocode Cashback", state.transactionsOf(u).get(0).service);
    }
}
