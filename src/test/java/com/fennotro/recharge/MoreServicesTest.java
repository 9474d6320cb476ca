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
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.FastagConfirm;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.fennotro.recharge.more_services.Water;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Screens;
import server.ServerTestBase;
import server.State;

/** More services: a Google Play code, a utility payment and a FASTag recharge, each confirmed with the PIN. */
public class MoreServicesTest extends ServerTestBase {

    private State.User user;

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void answer(Activity from, Activity opened) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private <T extends Activity> T openWithOperator(Class<T> k, int operator) {
        T screen = Robolectric.buildActivity(k).setup().get();
        settle();
        screen.findViewById(R.id.txtOperator).performClick();
        SelectOperator select = follow(screen);
        GridView grid = select.findViewById(R.id.gvOperators);
        grid.getAdapter().getView(operator, null, grid).performClick();
        answer(screen, select);
        return screen;
    }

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
    public void googlePlayUtilityAndFastagPaymentsDebitTheWallet() {
        user = register("9876500001", "pass1234", "1234", 1000);
        loginAs(user);
        GooglePlayStore play = openWithOperator(GooglePlayStore.class, 0);
        play.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter whatsapp number", ((EditText) play.findViewById(R.id.txtMobileNumber)).getError().toString());
        set(play, R.id.txtMobileNumber, "9876500001");
        set(play, R.id.txtAmount, "100");
        play.findViewById(R.id.btnProceed).performClick();
        GooglePlayStoreConfirm playConfirm = follow(play);
        String dialog = confirmWithPin(play, playConfirm);
        assertEquals(true, dialog.contains("Google Play Gift Code"));
        assertEquals(900.0, user.balance, 0.001);

        ShadowDialog.reset();
        UtilitiesPayments utilities = openWithOperator(UtilitiesPayments.class, 1);
        utilities.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter number", ((EditText) utilities.findViewById(R.id.txtNumber)).getError().toString());
        set(utilities, R.id.txtNumber, "SOC-42");
        set(utilities, R.id.txtAmount, "250");
        utilities.findViewById(R.id.btnProceed).performClick();
        UtilitiesPaymentsConfirm confirm = follow(utilities);
        assertEquals("SOC-42", ((TextView) confirm.findViewById(R.id.tvNumber)).getText().toString());
        dialog = confirmWithPin(utilities, confirm);
        assertEquals(true, dialog.contains("Housing Society Dues"));
        assertEquals(650.0, user.balance, 0.001);
        assertEquals("Utilities Payments", state.transactionsOf(user).get(0).service);

        ShadowDialog.reset();
        Fastag fastag = openWithOperator(Fastag.class, 0);
        fastag.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter vehicle registration number",
                ((EditText) fastag.findViewById(R.id.txtVehicleRegistrationNumber)).getError().toString());
        set(fastag, R.id.txtVehicleRegistrationNumber, "MH12AB1234");
        set(fastag, R.id.txtAmount, "300");
        fastag.findViewById(R.id.btnProceed).performClick();
        FastagConfirm tagConfirm = follow(fastag);
        dialog = confirmWithPin(fastag, tagConfirm);
        assertEquals(true, dialog.contains("MH12AB1234"));
        assertEquals(350.0, user.balance, 0.001);
        assertEquals("FASTag", state.transactionsOf(user).get(0).service);
    }

    /** Fills a screen's fields (id, value pairs), proceeds and pays with the PIN; the dialog shown. */
    private String pay(Activity screen, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) set(screen, (Integer) fields[i], (String) fields[i + 1]);
        screen.findViewById(R.id.btnProceed).performClick();
        ShadowDialog.reset();
        return confirmWithPin(screen, follow(screen));
    }

    @Test
    public void waterLoanGiftVoucherMetroAndBroadbandArePaid() {
        user = register("9876500001", "pass1234", "1234", 5000);
        loginAs(user);
        assertEquals(true, pay(openWithOperator(Water.class, 0), R.id.txtConsumerID, "W-7788", R.id.txtAmount, "410").contains("W-7788"));
        assertEquals("Water", state.transactionsOf(user).get(0).service);

        pay(openWithOperator(Loan.class, 1), R.id.txtLoanNumber, "LN42", R.id.txtCustomerMobileNumber, "9876500001", R.id.txtAmount, "1500");
        assertEquals("Loan EMI", state.transactionsOf(user).get(0).service);

        pay(openWithOperator(GiftVouchers.class, 0), R.id.txtMobileNumber, "9876500001", R.id.txtAmount, "500");
        assertEquals("Amazon Gift Voucher", state.transactionsOf(user).get(0).operator);
        pay(openWithOperator(Metro.class, 0), R.id.txtNumber, "DMRC-1", R.id.txtAmount, "200");
        assertEquals("Metro", state.transactionsOf(user).get(0).service);
        pay(openWithOperator(Broadband.class, 2), R.id.txtBroadbandNumber, "ACT-9", R.id.txtMobileNumber, "9876500001", R.id.txtAmount, "799");
        assertEquals("Broadband", state.transactionsOf(user).get(0).service);
        assertEquals(5000 - 410 - 1500 - 500 - 200 - 799, user.balance, 0.001);
    }
}
