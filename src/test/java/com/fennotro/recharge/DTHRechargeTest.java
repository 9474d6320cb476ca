/*
 * Walks the DTH flow across several activities: choose an operator on SelectOperator, check the
 * customer on DTHCustomerInfo, enter the PIN on EnterPIN, and see the receipt dialog on the DTH
 * screen. Each screen is reached with follow(), and answer() replays each result into the screen
 * that started it, since Robolectric does not pass results between activities by itself. The tests
 * check the debited balance and the recorded transaction, the refusal of a missing or unknown
 * customer number, and the lookup of a customer id from a registered mobile number.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** DTH recharge from the home tile: operator, customer details, pay with the PIN. */
public class DTHRechargeTest extends ServerTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void answer(Activity from, Activity opened) {
        // If nothing was started for a result, getNextStartedActivityForResult returns null and
        // reading .intent throws NullPointerException.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        // Reusing the recorded request intent keeps its request code, so the starting screen
        // handles the result as a reply to that request.
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private DTHActivity openWithOperator(State.User u) {
        loginAs(u);
        DTHActivity screen = Robolectric.buildActivity(DTHActivity.class).setup().get();
        settle();
        screen.findViewById(R.id.txtOperator).performClick();
        SelectOperator select = follow(screen);
        GridView grid = select.findViewById(R.id.gvOperators);
        // The grid lists three operators, and position 0 is the one the later asserts expect by
        // name.
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        answer(screen, select);
        assertEquals("Tata Play", text(screen, R.id.txtOperator));
        return screen;
    }

    @Test
    public void rechargeOfAKnownCustomerDebitsTheWallet() {
        // The opening balance of 500 less the 249 recharge leaves the 251 checked at the end.
        State.User u = register("9876500001", "pass1234", "1234", 500);
        DTHActivity screen = openWithOperator(u);
        ((EditText) screen.findViewById(R.id.txtCustomerNumber)).setText("1234567890");
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("249");
        // View plan looks the customer up on the server and opens the info screen with what comes
        // back.
        screen.findViewById(R.id.btnViewPlan).performClick();
        settle();

        DTHCustomerInfo info = follow(screen);
        assertEquals("Ravi Kumar", text(info, R.id.tvCustomerName));
        assertEquals("Hindi Basic", text(info, R.id.tvPlanName));
        assertEquals("249", text(info, R.id.txtAmount));
        // Pay does not charge at once; it opens EnterPIN for a result.
        info.findViewById(R.id.btnPay).performClick();

        EnterPIN pin = follow(info);
        ((EditText) pin.findViewById(R.id.otp_view)).setText("1234");
        // settle() lets EnterPIN act on the typed PIN and set its result before answer() reads it.
        settle();
        // Results go back innermost first: the PIN to the info screen, which then pays and
        // finishes, and then the info screen's result to the DTH screen.
        answer(info, pin);
        settle();
        answer(screen, info);

        TextView number = null;
        // Earlier dialogs stay in the shown list, so the loop keeps the last one still showing
        // that has a number view, the receipt.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvNumber) != null) number = d.findViewById(R.id.tvNumber);
        }
        assertEquals("1234567890", number.getText().toString());
        assertEquals(251.0, u.balance, 0.001);
        assertEquals("DTH", state.transactionsOf(u).get(0).service);
    }

    @Test
    public void unknownCustomerOrMissingNumberIsRefused() {
        DTHActivity screen = openWithOperator(register("9876500001", "pass1234", "1234", 500));
        // An empty number is caught on the form, which sets an error on the field.
        screen.findViewById(R.id.btnViewPlan).performClick();
        assertEquals("Please enter customer number", ((EditText) screen.findViewById(R.id.txtCustomerNumber)).getError().toString());

        ((EditText) screen.findViewById(R.id.txtCustomerNumber)).setText("5550001111");
        screen.findViewById(R.id.btnViewPlan).performClick();
        settle();
        // An unknown number gives a toast, yet the info screen still opens with the number as it
        // was entered.
        assertEquals("Record not found", ShadowToast.getTextOfLatestToast());
        DTHCustomerInfo info = follow(screen);
        assertEquals("5550001111", text(info, R.id.tvCustomerNumber));

        // Add money asks the server for the payment options and offers them.
        screen.findViewById(R.id.btnAddMoney).performClick();
        settle();
        // The add-money dialog is recognised by its UPI layout.
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        assertTrue(options.findViewById(R.id.upi_layout) != null);
    }

    @Test
    public void customerIdFoundFromTheRegisteredMobileOpensTheRecharge() {
        loginAs(register("9876500001", "pass1234", "1234", 500));
        DTHActivity screen = Robolectric.buildActivity(DTHActivity.class).setup().get();
        settle();
        screen.findViewById(R.id.txtOperator).performClick();
        SelectOperator select = follow(screen);
        // The click handler is called directly with a null view, so it must not use its argument.
        select.onMobileDTHClick(null);
        MobileToDTHID find = follow(select);
        GridView grid = find.findViewById(R.id.gvOperators);
        // Operator 1 has no connection for this mobile, so the server's message is shown; operator
        // 0 then finds the customer.
        grid.getAdapter().getView(1, null, grid).performClick();
        ((EditText) find.findViewById(R.id.txtMobileNumber)).setText("9812300001");
        find.findViewById(R.id.btnProceed).performClick();
        settle();
        assertEquals("No DTH connection registered with this number", ShadowToast.getTextOfLatestToast());

        grid.getAdapter().getView(0, null, grid).performClick();
        find.findViewById(R.id.btnProceed).performClick();
        settle();
        Dialog found = ShadowDialog.getLatestDialog();
        assertEquals("Ravi Kumar", ((TextView) found.findViewById(R.id.tvCustomerName)).getText().toString());
        // Proceeding in the found dialog opens the DTH form with the customer number and operator
        // filled in.
        found.findViewById(R.id.btnProceed).performClick();
        DTHActivity form = follow(find);
        assertEquals("1234567890", text(form, R.id.txtCustomerNumber));
        assertEquals("Tata Play", text(form, R.id.txtOperator));
    }
}
