/*
 * Exercises the micro-ATM screens with the card reader's `HostActivity` built by Robolectric.
 * `proceed` presses Proceed, keeps the intent sent to the reader in `toDevice`, lets
 * `HostActivity` answer with a prepared intent, and feeds that result back to the form, which then
 * opens the receipt. Cash withdrawals start from the menu through `open`; the balance enquiry
 * starts from the banking screen's micro-ATM tile, for which `bankingTile` sets up the user,
 * service flags and permissions. Other tests cover the AEPS wallet credit, the transaction history
 * and its filters, a declined card and an empty remark.
 */
package com.fennotro.money_transfer.matm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.chip.ChipGroup;
import com.sr_plus.R;
import com.teldevik.microatmlib.activities.HostActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** Micro-ATM: from the menu card through the card reader (HostActivity) to the receipt, a balance enquiry from the banking tile, and the transaction history. */
public class MicroATMTest extends ServerTestBase {

    /**
     * Opens the cash-withdrawal form. Location and Bluetooth permissions are granted before any
     * screen starts; the user is logged in, and the current user's id is set to the plain customer
     * id.
     */
    private MATMActivity open(State.User me) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        loginAs(me);
        AppHelper.currentUser.setId(me.customerId);
        MATMMenu menu = Robolectric.buildActivity(MATMMenu.class).setup().get();
        menu.findViewById(R.id.cashWithdrawalFrame).performClick();
        MATMActivity screen = follow(menu);
        // `chip1` selects the device that the reader receives as `deviceManufacturerId` 1.
        fill(screen, R.id.chip1);
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("1500");
        // The amount is typed last, after `fill` has set everything else on the form.
        return screen;
    }

    /** The location fix, the customer's mobile, a remark, the device chip and the terms. */
    private static void fill(MATMActivity screen, int chip) {
        // The fix is handed to the screen's location callback directly, as a location update would
        // deliver it.
        Location here = new Location("gps");
        here.setLatitude(28.61);
        here.setLongitude(77.2);
        screen.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));
        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText("9123456780");
        ((EditText) screen.findViewById(R.id.txtRemark)).setText("Rent");
        ((ChipGroup) screen.findViewById(R.id.chip_group)).check(chip);
        // Terms are accepted last; the form is then complete for Proceed.
        screen.termsCheckBox.setChecked(true);
    }

    /**
     * Set by `proceed` to the intent the form sent to the reader, so tests can check its extras
     * after the receipt has opened.
     */
    private Intent toDevice;

    /** Proceeds, lets the card reader give this answer and follows to the receipt. */
    private MATMReceipt proceed(MATMActivity screen, Intent answer) {
        screen.findViewById(R.id.btnProceed).performClick();
        settle();
        toDevice = shadowOf(screen).getNextStartedActivity();
        // The answer is queued before `HostActivity` is built, so the reader created next returns
        // it.
        HostActivity.answerNext(answer);
        HostActivity device = Robolectric.buildActivity(HostActivity.class, toDevice).setup().get();
        // Passes the reader's result code and intent back to the form, as Android does when a
        // started activity finishes.
        shadowOf(screen).receiveResult(toDevice, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
        MATMReceipt receipt = follow(screen);
        // A successful answer opens the receipt and closes the form.
        assertTrue(screen.isFinishing());
        return receipt;
    }

    /** A cash withdrawal of 1500 through the form and the card reader, which reads this card and answers this id. */
    private MATMReceipt withdraw(State.User me, String txnId, String card, String bank) {
        // The `data:` extras are the reader's answer fields. The RRN is "4123" plus the
        // transaction id, which the history details test checks, e.g. "4123MATM1002".
        return proceed(open(me), new Intent().putExtra("status", true).putExtra("message", "Transaction successful")
                .putExtra("data:transAmount", "1500.00").putExtra("data:balAmount", "8500.00")
                .putExtra("data:bankRrn", "4123" + txnId).putExtra("data:txnid", txnId).putExtra("data:transType", "CW")
                .putExtra("data:cardNumber", card).putExtra("data:cardType", "RuPay").putExtra("data:bankName", bank));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cashWithdrawalEndsOnTheReceipt() {
        State.User me = register("9876500021", "pass1234", "1234", 100);
        MATMReceipt receipt = withdraw(me, "MATM1001", "XXXXXXXXXXXX4321", "State Bank of India");

        assertEquals(HostActivity.class.getName(), toDevice.getComponent().getClassName());
        // The reader receives the API key "jwt-" plus the customer id, and the amount as typed,
        // with no decimals.
        assertEquals("jwt-" + me.customerId, toDevice.getStringExtra("apiKey"));
        assertEquals("1500", toDevice.getStringExtra("amount"));
        assertEquals(1, toDevice.getIntExtra("deviceManufacturerId", 0));
        List<String> shown = Screens.visibleText(receipt);
        assertTrue(shown.toString(), shown.contains("1500.00"));
        assertTrue(shown.contains("MATM1001"));
        assertTrue(shown.contains(receipt.getString(R.string.success)));

        // The withdrawal is credited to the AEPS wallet, as the micro-ATM "Wallet summary" tile shows.
        AEPSWalletSummary summary = bankingTile(me, R.string.wallet_summary);
        ListView lines = summary.findViewById(R.id.lvWalletSummary);
        shown = Screens.visibleText(lines.getAdapter().getView(0, null, lines));
        // The wallet line shows 1507.50, which is 7.50 above the 1500 withdrawn.
        assertTrue(shown.toString(), shown.contains("+ ₹ 1507.50"));
        assertTrue(shown.contains(summary.getString(R.string.matm_transaction)));
    }

    @Test
    public void theHistoryListsBothWithdrawalsAndOpensOne() {
        State.User me = register("9876500024", "pass1234", "1234", 100);
        withdraw(me, "MATM1001", "XXXXXXXXXXXX4321", "State Bank of India");
        withdraw(me, "MATM1002", "XXXXXXXXXXXX8765", "Canara Bank");

        MATMTransactionHistory history = Robolectric.buildActivity(MATMTransactionHistory.class).setup().get();
        settle();
        // Both withdrawals happen today, so a one-day range in dd/MM/yyyy finds both;
        // `Locale.ROOT` keeps the digits ASCII.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        history.fromDateInput.setText(today);
        history.toDateInput.setText(today);
        history.findViewById(R.id.btnSearch).performClick();
        settle();
        ListView list = history.transactionList;
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // Newest first: MATM1002, withdrawn second, is row 0.
        assertEquals("MATM1002", text(newest, R.id.tvTransactionID));
        assertEquals("XXXXXXXXXXXX8765", text(newest, R.id.tvCardNumber));
        assertEquals("MATM1001", text(list.getAdapter().getView(1, null, list), R.id.tvTransactionID));

        // Tapping the row opens that transaction's details.
        newest.performClick();
        MATMTransactionHistoryDetails details = follow(history);
        assertEquals("4123MATM1002", details.rrnView.getText().toString());
        assertEquals("Canara Bank", details.bankView.getText().toString());
        assertEquals("RuPay", details.cardTypeView.getText().toString());
        assertEquals("CW", details.transactionTypeView.getText().toString());
        assertEquals("1500.00", details.amountView.getText().toString());
        assertEquals(details.getString(R.string.success), details.statusView.getText().toString());

        // Adding a transaction id to the same date range narrows the result to that single
        // withdrawal.
        history.transactionIdInput.setText("MATM1001");
        history.findViewById(R.id.btnSearch).performClick();
        settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aDeclinedCardStaysOnTheFormWithTheDevicesMessage() {
        // Here the result is handed back without running `HostActivity`, with `status` set to
        // false.
        MATMActivity screen = open(register("9876500022", "pass1234", "1234", 100));
        screen.findViewById(R.id.btnProceed).performClick();
        settle();
        // A local intent, separate from the field that `proceed` sets.
        Intent toDevice = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(toDevice, Activity.RESULT_OK,
                new Intent().putExtra("status", false).putExtra("message", "Card declined"));
        assertEquals("Card declined", ShadowToast.getTextOfLatestToast());
        // No receipt is started; the form stays open and shows the reader's message as a toast.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anEmptyRemarkIsAskedFor() {
        MATMActivity screen = open(register("9876500023", "pass1234", "1234", 100));
        ((EditText) screen.findViewById(R.id.txtRemark)).setText("");
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals(screen.getString(R.string.please_enter_remark), screen.remarkInput.getError().toString());
    }

    /** Opens the banking screen's micro-ATM tile of that label, as the user logged in. */
    private <T extends Activity> T bankingTile(State.User me, int label) {
        // Unlike `open`, the current user is a new `User` whose id is "RT" plus the customer id,
        // with the user's mobile number set as well.
        loginAs(me);
        AppHelper.currentUser = new User();
        AppHelper.currentUser.setId("RT" + me.customerId);
        AppHelper.currentUser.setMobile(me.mobile);
        // The service statuses are replaced entirely, so only the four flags added below are on.
        HomeActivity.serviceStatuses = new ArrayList<>();
        // The banking screen opens for a retailer with AEPS; its micro-ATM card needs both flags.
        for (String s : new String[]{"AEPS", "AePS", "Micro ATM", "MATM"}) HomeActivity.serviceStatuses.add(new ServiceStatus(s, true));
        // Unlike `open`, this grants storage permission but not `BLUETOOTH_CONNECT`.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MoneyTransferAEPSNew banking = Robolectric.buildActivity(MoneyTransferAEPSNew.class).setup().get();
        settle();
        ViewGroup grid = banking.findViewById(R.id.glMATM);
        // Clicks every tile in the micro-ATM grid whose visible text contains the label; the
        // screen started by that click is returned.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Screens.visibleText(grid.getChildAt(i)).contains(banking.getString(label))) grid.getChildAt(i).performClick();
        }
        return follow(banking);
    }

    @Test
    public void balanceEnquiryFromTheBankingTileEndsOnTheReceipt() {
        MATMMenu menu = bankingTile(register("9876500024", "pass1234", "1234", 100), R.string.micro_atm);
        menu.findViewById(R.id.balanceEnquiryFrame).performClick();
        MATMActivity screen = follow(menu);
        // A balance enquiry hides the amount field; the form then sends the amount as "0".
        assertEquals(View.GONE, screen.amountLayout.getVisibility());

        // `chip2` selects the device that the reader receives as `deviceManufacturerId` 2.
        fill(screen, R.id.chip2);
        MATMReceipt receipt = proceed(screen, new Intent().putExtra("status", true).putExtra("message", "Balance fetched")
                .putExtra("data:transAmount", "0.00").putExtra("data:balAmount", "8500.00")
                .putExtra("data:bankRrn", "412300002").putExtra("data:txnid", "MATM1002")
                .putExtra("data:transType", "BE").putExtra("data:cardNumber", "XXXXXXXXXXXX4321")
                .putExtra("data:bankName", "State Bank of India"));
        assertEquals("0", toDevice.getStringExtra("amount"));
        assertEquals(2, toDevice.getIntExtra("deviceManufacturerId", 0));
        List<String> shown = Screens.visibleText(receipt);
        assertTrue(shown.toString(), shown.contains("8500.00"));
        assertTrue(shown.contains(receipt.getString(R.string.balance_enquiry)));
        // The zero transaction amount is left off the receipt, which shows the 8500.00 balance
        // instead.
        assertFalse(shown.contains("0.00"));

        // Print draws the receipt for its PDF (the PDF itself needs Android's native PDF writer,
        // which Robolectric lacks; the code logs that and goes on).
        receipt.findViewById(R.id.btnPrint).performClick();
        assertTrue(receipt.receiptBitmap.getHeight() > 0);
    }
}
