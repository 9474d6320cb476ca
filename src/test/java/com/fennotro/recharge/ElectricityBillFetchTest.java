package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Screens;
import server.State;

/**
 * The Euronet and AllERecharge electricity screens (opened by no screen, so with no extras):
 * providers, the provider's fields, the bill fetched for the number entered, paid with the PIN.
 */
public class ElectricityBillFetchTest extends PaymentTestBase {

    /** Picks the State Electricity Board (it asks a billing unit), fetches an unknown and a known bill, pays the known one. */
    private <T extends Activity> void fetchAndPay(Class<T> k, String amountShown) {
        State.User u = register("9876500001", "pass1234", "1234", 2000);
        loginAs(u);
        T screen = Robolectric.buildActivity(k).setup().get();
        settle();
        screen.findViewById(R.id.txtProvider).performClick();
        SelectProvider select = follow(screen);
        ListView list = select.findViewById(R.id.lvOperators);
        // There are two providers. The one at position 1 asks for a billing unit, so its field
        // appears.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick();
        answer(screen, select);
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lvBillingUnit).getVisibility());

        // The consumer number is checked before the billing unit, so each empty field fails on its
        // own.
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter Consumer number", ((EditText) screen.findViewById(R.id.txtConsumerNumber)).getError().toString());
        set(screen, R.id.txtConsumerNumber, "1112223334");
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter BU", ((EditText) screen.findViewById(R.id.txtBillingUnit)).getError().toString());
        set(screen, R.id.txtBillingUnit, "4610");
        set(screen, R.id.txtCustomerMobileNumber, "9876500001");
        // The server has no bill for this number and answers with a dialog, not a bill screen.
        screen.findViewById(R.id.btnProceed).performClick();
        settle();
        assertEquals(true, Screens.visibleText(ShadowDialog.getLatestDialog()).contains("Bill not found"));

        // Changing only the consumer number is enough; the billing unit and mobile entered above
        // stay in place.
        ElectricityBill bill = proceed(screen, R.id.txtConsumerNumber, "4455667788");
        assertEquals("Meena Joshi", text(bill, R.id.tvConsumerName));
        assertEquals("[Bill payment request submitted, 4455667788, State Electricity Board, \u20b9 " + amountShown + ", OK]",
                confirmWithPin(screen, bill, R.id.btnPay));
        // 2000 - 1260 = 740 for both screens, however the amount is displayed.
        assertEquals(740.0, u.balance, 0.001);
    }

    @Test
    public void euronetBillIsFetchedAndPaid() {
        fetchAndPay(ElectricityEuronet.class, "1260");  // the bill comes in paise
    }

    @Test
    public void allERechargeBillIsFetchedAndPaid() {
        // This screen gets the amount in rupees and shows two decimals.
        fetchAndPay(ElectricityAllERecharge.class, "1260.00");
    }
}
