/*
 * Drives the electricity bill flow end to end against the test server. A registered user logs in,
 * picks the first of four providers, fetches a bill by consumer number and pays it through the PIN
 * screen. The first test checks the wallet debit and the recorded service. The second checks that
 * a missing provider or consumer number stops the request before any server call, and that a bill
 * of zero cannot be paid.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Electricity from the home tile: provider, fetch the bill, pay it with the PIN. */
public class ElectricityBillPayTest extends PaymentTestBase {

    /**
     * Logs in before building the activity so the screen starts with a session, then calls settle
     * so work queued during setup runs before the test reads the screen.
     */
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
        // Clicks the first row, City Power; answer then passes the result SelectProvider set back
        // to the Electricity screen.
        list.getAdapter().getView(0, null, list).performClick();
        answer(screen, select);
    }

    @Test
    public void fetchedBillIsPaidFromTheWallet() {
        State.User u = register("9876500001", "pass1234", "1234", 1000);
        Electricity screen = open(u);
        chooseProvider(screen);
        assertEquals("City Power", text(screen, R.id.txtProvider));
        ElectricityBill bill = proceed(screen, R.id.txtConsumerNumber, "100200300", R.id.txtCustomerMobileNumber, "9876500001");
        assertEquals("Asha Rao", text(bill, R.id.tvConsumerName));
        assertEquals("842.50", text(bill, R.id.txtAmount));
        assertEquals("[Bill payment request submitted, 100200300, City Power, \u20b9 842.50, OK]",
                confirmWithPin(screen, bill, R.id.btnPay));
        // 1000 in the wallet less the 842.50 bill leaves 157.5.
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
        // No bill fetch was recorded, so both checks refuse the request without reaching the
        // server.
        assertEquals(0, server.calls.stream().filter("BILL_FETCH_URL"::equals).count());

        // A number with no bill due still opens the bill screen, with nothing to pay.
        ElectricityBill bill = proceed(screen, R.id.txtConsumerNumber, "999000111", R.id.txtCustomerMobileNumber, "9876500001");
        assertEquals("0", text(bill, R.id.txtAmount));
        bill.findViewById(R.id.btnPay).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.calls.stream().filter("ELECTRICITY_PAYMENT_URL"::equals).count());
    }
}
