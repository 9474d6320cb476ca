package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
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

import server.Screens;
import server.ServerTestBase;
import server.State;

/** Gas, landline and insurance bills from their home tiles: operator, confirm, PIN, wallet debited. */
public class GasLandlineInsuranceTest extends ServerTestBase {

    private State.User user;

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void answer(Activity from, Activity opened) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private <T extends Activity> T openWithOperator(Class<T> k, int operator) {
        user = register("9876500001", "pass1234", "1234", 2000);
        loginAs(user);
        T screen = Robolectric.buildActivity(k).setup().get();
        settle();
        screen.findViewById(R.id.txtOperator).performClick();
        SelectOperator select = follow(screen);
        GridView grid = select.findViewById(R.id.gvOperators);
        grid.getAdapter().getView(operator, null, grid).performClick();
        answer(screen, select);
        return screen;
    }

    /** Confirms, enters the PIN and hands the result back; the dialog the screen then shows. */
    private String confirmWithPin(Activity screen, Activity confirm) {
        confirm.findViewById(R.id.btnConfirm).performClick();
        EnterPIN pin = follow(confirm);
        set(pin, R.id.otp_view, "1234");
        settle();
        answer(confirm, pin);
        settle();
        answer(screen, confirm);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvOperatorCircle) != null) return Screens.visibleText(d).toString();
        }
        return null;
    }

    @Test
    public void gasBillIsFetchedAndPaid() {
        Gas screen = openWithOperator(Gas.class, 2);
        assertEquals("Metro Gas", text(screen, R.id.txtOperator));
        set(screen, R.id.txtCustomerID, "5001234567");
        screen.onViewBillClick(null);
        settle();
        GasBillConfirm confirm = follow(screen);
        assertEquals("Ravi Kumar", text(confirm, R.id.tvName));
        assertEquals("615.00", text(confirm, R.id.txtAmount));

        assertEquals("[Bill payment request submitted, 5001234567, Metro Gas, \u20b9 615.00, OK]", confirmWithPin(screen, confirm));
        assertEquals(1385.0, user.balance, 0.001);
    }

    @Test
    public void landlineBillIsPaid() {
        Landline screen = openWithOperator(Landline.class, 0);
        assertEquals("BSNL Landline", text(screen, R.id.txtOperator));
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter std code", ((EditText) screen.findViewById(R.id.txtSTDCode)).getError().toString());
        set(screen, R.id.txtSTDCode, "022");
        set(screen, R.id.txtLandlineNumber, "24567890");
        set(screen, R.id.txtAmount, "350");
        screen.findViewById(R.id.btnProceed).performClick();
        LandlineBillConfirm confirm = follow(screen);
        assertEquals("24567890", text(confirm, R.id.tvLandlineNumber));

        assertEquals("[Bill payment request submitted, 022-24567890, BSNL Landline, \u20b9 350, OK]", confirmWithPin(screen, confirm));
        assertEquals(1650.0, user.balance, 0.001);
        assertEquals("Landline", state.transactionsOf(user).get(0).service);
    }

    @Test
    public void insurancePremiumIsPaid() {
        Insurance screen = openWithOperator(Insurance.class, 1);
        assertEquals("HDFC Life", text(screen, R.id.txtOperator));
        set(screen, R.id.txtPolicyID, "POL778899");
        set(screen, R.id.txtBirthDate, "05/03/1990");
        set(screen, R.id.txtMobileNumber, "9876500001");
        set(screen, R.id.txtAmount, "1200");
        screen.findViewById(R.id.btnProceed).performClick();
        InsuranceConfirm confirm = follow(screen);
        assertEquals("POL778899", text(confirm, R.id.tvPolicyID));

        String dialog = confirmWithPin(screen, confirm);
        assertEquals(true, dialog.contains("POL778899"));
        assertEquals(800.0, user.balance, 0.001);
        assertEquals("Insurance", state.transactionsOf(user).get(0).service);
    }
}
