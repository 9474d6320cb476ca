/*
 * Pays the other services: Google Play codes, utility dues, FASTag, water, loan EMI, gift
 * vouchers, metro and broadband. Each screen is opened with an operator chosen by grid position
 * and confirmed with the PIN. Most follow fill, proceed, confirm; FASTag and broadband first fetch
 * details with onViewInfoClick and pay the amount the server returns. Each payment's dialog text,
 * debit and newest transaction are checked, with ShadowDialog reset before each so confirmWithPin
 * finds only the new receipt.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.FastagConfirm;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.fennotro.recharge.more_services.Water;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** More services: a Google Play code, a utility payment and a FASTag recharge, each confirmed with the PIN. */
public class MoreServicesTest extends PaymentTestBase {

    private State.User user;

    @Test
    public void googlePlayUtilityAndFastagPaymentsDebitTheWallet() {
        user = register("9876500001", "pass1234", "1234", 1000);
        loginAs(user);
        GooglePlayStore play = openWithOperator(GooglePlayStore.class, 0);
        play.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter whatsapp number", ((EditText) play.findViewById(R.id.txtMobileNumber)).getError().toString());
        // pay fills the number and 100, proceeds and confirms; 1000 less 100 leaves 900.
        String dialog = pay(play, R.id.txtMobileNumber, "9876500001", R.id.txtAmount, "100");
        assertEquals(true, dialog.contains("Google Play Gift Code"));
        assertEquals(900.0, user.balance, 0.001);

        // Clears the dialogs from the Google Play payment, since confirmWithPin returns the first
        // still-showing receipt it finds.
        ShadowDialog.reset();
        UtilitiesPayments utilities = openWithOperator(UtilitiesPayments.class, 1);
        utilities.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter number", ((EditText) utilities.findViewById(R.id.txtNumber)).getError().toString());
        UtilitiesPaymentsConfirm confirm = proceed(utilities, R.id.txtNumber, "SOC-42", R.id.txtAmount, "250");
        assertEquals("SOC-42", text(confirm, R.id.tvNumber));
        dialog = confirmWithPin(utilities, confirm, R.id.btnConfirm);
        assertEquals(true, dialog.contains("Housing Society Dues"));
        // 900 less 250 leaves 650.
        assertEquals(650.0, user.balance, 0.001);
        assertEquals("Utilities Payments", state.transactionsOf(user).get(0).service);

        Fastag fastag = openWithOperator(Fastag.class, 0);
        fastag.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter vehicle registration number",
                ((EditText) fastag.findViewById(R.id.txtVehicleRegistrationNumber)).getError().toString());
        // View info fetches the tag's details; its amount due is what is paid.
        ShadowDialog.reset();
        set(fastag, R.id.txtVehicleRegistrationNumber, "MH12AB1234");
        // Called directly with a null view to fetch the tag's details for the registration number.
        fastag.onViewInfoClick(null);
        settle();
        FastagConfirm tag = follow(fastag);
        assertEquals("Maruti Swift", text(tag, R.id.tvVehicleModel));
        dialog = confirmWithPin(fastag, tag, R.id.btnConfirm);
        assertEquals(true, dialog.contains("MH12AB1234"));
        // The tag's amount due was 300, taking 650 down to 350.
        assertEquals(350.0, user.balance, 0.001);
        assertEquals("FASTag", state.transactionsOf(user).get(0).service);
    }

    /** Fills a screen's fields (id, value pairs), proceeds and pays with the PIN; the dialog shown. */
    private String pay(Activity screen, Object... fields) {
        // Clears earlier dialogs so the receipt returned belongs to this payment.
        ShadowDialog.reset();
        return confirmWithPin(screen, proceed(screen, fields), R.id.btnConfirm);
    }

    @Test
    public void waterLoanGiftVoucherMetroAndBroadbandArePaid() {
        user = register("9876500001", "pass1234", "1234", 5000);
        loginAs(user);
        assertEquals(true, pay(openWithOperator(Water.class, 0), R.id.txtConsumerID, "W-7788", R.id.txtAmount, "410").contains("W-7788"));
        // transactionsOf lists the newest first, so get(0) after each payment is the one just
        // made.
        assertEquals("Water", state.transactionsOf(user).get(0).service);

        pay(openWithOperator(Loan.class, 1), R.id.txtLoanNumber, "LN42", R.id.txtCustomerMobileNumber, "9876500001", R.id.txtAmount, "1500");
        assertEquals("Loan EMI", state.transactionsOf(user).get(0).service);

        pay(openWithOperator(GiftVouchers.class, 0), R.id.txtMobileNumber, "9876500001", R.id.txtAmount, "500");
        // For the gift voucher the operator name is checked rather than the service.
        assertEquals("Amazon Gift Voucher", state.transactionsOf(user).get(0).operator);
        pay(openWithOperator(Metro.class, 0), R.id.txtNumber, "DMRC-1", R.id.txtAmount, "200");
        assertEquals("Metro", state.transactionsOf(user).get(0).service);
        Broadband broadband = openWithOperator(Broadband.class, 2);
        set(broadband, R.id.txtBroadbandNumber, "ACT-9");
        broadband.onViewInfoClick(null);
        // View info with no mobile number sets an error and fetches nothing; the second call, made
        // with the number, opens the bill.
        assertEquals("Please enter mobile number", ((EditText) broadband.findViewById(R.id.txtMobileNumber)).getError().toString());
        set(broadband, R.id.txtMobileNumber, "9876500001");
        broadband.onViewInfoClick(null);
        settle();
        BroadbandConfirm bill = follow(broadband);
        assertEquals("Kiran Shah", text(bill, R.id.tvCustomerName));
        assertEquals("799.00", text(bill, R.id.tvBillAmount));
        confirmWithPin(broadband, bill, R.id.btnConfirm);
        assertEquals("Broadband", state.transactionsOf(user).get(0).service);
        // 5000 less 410, 1500, 500, 200 and the 799 bill leaves 1591.
        assertEquals(5000 - 410 - 1500 - 500 - 200 - 799, user.balance, 0.001);
    }
}
