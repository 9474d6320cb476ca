package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Screens;
import server.ServerTestBase;
import server.State;

/** Electricity from the home tile: provider, fetch the bill, pay it with the PIN. */
public class ElectricityBillPayTest extends ServerTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void answer(Activity from, Activity opened) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private Electricity open(State.User u) {
        loginAs(u);
        Electricity screen = Robolectric.buildActivity(Electricity.class).setup().get();
        settle();
        return screen;
    }

    private void chooseProvider(Electricity screen) {
        screen.findViewById(R.id.txtProvider).performClick();
        SelectProvider select = follow(screen);
        ListView list = select.findViewById(R.id.lvOperators);
        assertEquals(4, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        answer(screen, select);
    }

    @Test
    public void fetchedBillIsPaidFromTheWallet() {
        State.User u = register("9876500001", "pass1234", "1234", 1000);
        Electricity screen = open(u);
        chooseProvider(screen);
        assertEquals("City Power", text(screen, R.id.txtProvider));
        ((EditText) screen.findViewById(R.id.txtConsumerNumber)).setText("100200300");
        ((EditText) screen.findViewById(R.id.txtCustomerMobileNumber)).setText("9876500001");
        screen.findViewById(R.id.btnProceed).performClick();
        settle();

        ElectricityBill bill = follow(screen);
        assertEquals("Asha Rao", text(bill, R.id.tvConsumerName));
        assertEquals("842.50", text(bill, R.id.txtAmount));
        bill.findViewById(R.id.btnPay).performClick();
        EnterPIN pin = follow(bill);
        ((EditText) pin.findViewById(R.id.otp_view)).setText("1234");
        settle();
        answer(bill, pin);
        settle();
        answer(screen, bill);

        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvOperatorCircle) != null) shown = d;
        }
        assertEquals("[Bill payment request submitted, 100200300, City Power, \u20b9 842.50, OK]",
                Screens.visibleText(shown).toString());
        assertEquals(157.5, u.balance, 0.001);
        assertEquals("Electricity", state.transactionsOf(u).get(0).service);
    }

    @Test
    public void proceedChecksProviderAndConsumerNumberAndABillWithNothingDue() {
        Electricity screen = open(register("9876500001", "pass1234", "1234", 1000));
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please select provider", ShadowToast.getTextOfLatestToast());
        chooseProvider(screen);
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter Consumer number", ((EditText) screen.findViewById(R.id.txtConsumerNumber)).getError().toString());
        assertEquals(0, server.calls.stream().filter("BILL_FETCH_URL"::equals).count());

        // A number with no bill due still opens the bill screen, with nothing to pay.
        ((EditText) screen.findViewById(R.id.txtConsumerNumber)).setText("999000111");
        ((EditText) screen.findViewById(R.id.txtCustomerMobileNumber)).setText("9876500001");
        screen.findViewById(R.id.btnProceed).performClick();
        settle();
        ElectricityBill bill = follow(screen);
        assertEquals("0", text(bill, R.id.txtAmount));
        bill.findViewById(R.id.btnPay).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.calls.stream().filter("ELECTRICITY_PAYMENT_URL"::equals).count());
    }
}
