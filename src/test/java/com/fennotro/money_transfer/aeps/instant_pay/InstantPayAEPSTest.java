/*
 * Runs the AEPS services end to end with Robolectric. Each test opens the service screen from its
 * menu card, gives it a location fix, fills in the form and plays the fingerprint scanner's two
 * replies. It then reads the result dialog, the history or statement screens, the retailer's
 * aepsBalance and the rows the test server stored. Setup before every test grants permissions,
 * registers an installed scanner package and logs a retailer in. open, locate and scanFinger build
 * on that setup, and the capture button only goes ahead once the fix and the form are in place.
 * The last test settles wallet money to a bank account through the PIN screen.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.chip.ChipGroup;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sr_plus.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rdservice.RDService;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** AEPS through Instant Pay: from the AEPS menu, a fingerprint read by the RD service, the bank's answer (a pending one settled from the history's Check status). */
public class InstantPayAEPSTest extends ServerTestBase {

    /**
     * The retailer logged in before each test; tests read its aepsBalance once the server has
     * answered.
     */
    private State.User me;

    @Before
    public void retailerWithScanner() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is needed for the fix the screen waits on. Storage write is granted here,
        // and the mini-statement test takes it away again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo rd = new PackageInfo();
        rd.packageName = "com.mantra.rdservice";
        // A package with this name is installed so the package manager reports the scanner's
        // service app as present.
        shadowOf(app.getPackageManager()).installPackage(rd);
        me = register("9876500011", "pass1234", "1234", 100);
        loginAs(me);
    }

    /** Opens the service from the menu card, with a location fix and the form filled. */
    private AEPSActivity open(int card, String amount) {
        AEPSMenu menu = Robolectric.buildActivity(AEPSMenu.class).setup().get();
        // The card that is clicked chooses the service; follow then returns the AEPS screen the
        // menu started.
        menu.findViewById(card).performClick();
        AEPSActivity screen = follow(menu);
        // The fix is given before any other input. Without it, pressing capture brings up a
        // request for location instead, as the no-fix test shows.
        locate(screen.locationCallback);
        // Tapping this bank tile fills the bank field, as the withdrawal test's first assertion
        // shows.
        screen.findViewById(R.id.ivSBI).performClick();
        ((EditText) screen.findViewById(R.id.txtAadhaarNumber)).setText("123456789012");
        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText("9123456780");
        ((EditText) screen.findViewById(R.id.txtAmount)).setText(amount);
        ((ChipGroup) screen.findViewById(R.id.chip_group)).check(R.id.chipMantra);
        screen.cbTerms.setChecked(true);
        return screen;
    }

    /** The fused location client's fix, handed to the screen's callback. */
    private static void locate(LocationCallback callback) {
        // One location with fixed coordinates is wrapped in a LocationResult and handed straight
        // to the callback, the way the fused client would deliver it.
        Location here = new Location("gps");
        here.setLatitude(19.0760912);
        here.setLongitude(72.8777);
        callback.onLocationResult(LocationResult.create(Collections.singletonList(here)));
    }

    /** The scanner answers the INFO and CAPTURE intents the screen sends it. */
    private void scanFinger(AEPSActivity screen) {
        // The capture button first sends an INFO intent. The CAPTURE intent is only started after
        // INFO's reply comes back, so the two are taken and answered strictly in that order, with
        // the same first argument given to both replies.
        screen.findViewById(R.id.btnCaptureFingerprint).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(RDService.INFO, info.getAction());
        shadowOf(screen).receiveResult(info, Activity.RESULT_OK, RDService.info("2291234", true));
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(RDService.CAPTURE, capture.getAction());
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, RDService.capture("2291234", "ZmluZ2Vy"));
        // settle lets the screen's request to the server and its answer finish before the caller
        // reads the dialog or the state.
        settle();
    }

    @Test
    public void cashWithdrawalPaysOutAndCreditsTheAepsWallet() {
        AEPSActivity screen = open(R.id.cashWithdrawalFrame, "2500");
        assertEquals("State Bank of India", screen.txtBank.getText().toString());
        scanFinger(screen);

        // Screens.visibleText collects the dialog's shown strings; the whole list is the failure
        // message if the first check fails.
        List<String> shown = Screens.visibleText(ShadowDialog.getLatestDialog());
        assertTrue(shown.toString(), shown.contains(screen.getString(R.string.transaction_success)));
        assertTrue(shown.contains("2500.00"));
        // Beside the 2500.00 withdrawn, the dialog shows 7500.00. That is 10000.00, the balance
        // the enquiry test reads, less 2500.
        assertTrue(shown.contains("7500.00"));
        // The wallet gets 2512.5 for a 2500 withdrawal, which is 12.5 above the amount. The
        // pending test relies on the same figure.
        assertEquals(2512.5, me.aepsBalance, 0.001);
        assertEquals("State Bank of India", state.table("aeps_transactions").get(0).get("bank_name"));
    }

    @Test
    public void aWithdrawalTheBankLeftPendingIsSettledByCheckStatusOnce() {
        // A first withdrawal of 1500 succeeds before the switch and credits 1507.5 in the same
        // way.
        scanFinger(open(R.id.cashWithdrawalFrame, "1500"));
        // This server setting makes the bank leave the withdrawals that follow pending.
        state.settings.put("aeps_bank_pending", "1");
        AEPSActivity screen = open(R.id.cashWithdrawalFrame, "2500");
        scanFinger(screen);
        assertTrue(Screens.visibleText(ShadowDialog.getLatestDialog()).contains(screen.getString(R.string.transaction_pending)));
        // Only the first withdrawal has been credited; the second is still pending.
        assertEquals(1507.5, me.aepsBalance, 0.001);

        AEPSTransactionHistory history = follow(bankingTile(MoneyTransferAEPSNew.class, R.id.glAEPS, R.string.transaction_history));
        ListView list = history.findViewById(R.id.lvTransactionList);
        // There are two rows, newest first. The pending 2500 is at position 0 and the successful
        // 1500 at position 1, and the successful row has no Check status button.
        assertEquals(2, list.getAdapter().getCount());
        View pending = list.getAdapter().getView(0, null, list);
        assertEquals(history.getString(R.string.pending), ((TextView) pending.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.btnCheckStatus).getVisibility());
        pending.findViewById(R.id.btnCheckStatus).performClick();
        settle();
        // The row is drawn again from the adapter so the status can be read after the check.
        View checked = list.getAdapter().getView(0, null, list);
        assertEquals(history.getString(R.string.success), ((TextView) checked.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.GONE, checked.findViewById(R.id.btnCheckStatus).getVisibility());
        // 4020 is 1507.5 plus the 2512.5 that a settled 2500 withdrawal brings.
        assertEquals(4020, me.aepsBalance, 0.001);
        // a second check of the same transaction (the row as it was) moves nothing more
        pending.findViewById(R.id.btnCheckStatus).performClick();
        settle();
        assertEquals(4020, me.aepsBalance, 0.001);
    }

    @Test
    public void balanceEnquiryShowsTheAccountBalance() {
        AEPSActivity screen = open(R.id.balanceEnquiryFrame, "");
        scanFinger(screen);
        List<String> shown = Screens.visibleText(ShadowDialog.getLatestDialog());
        // The balance shown is 10000.00. The Aadhaar number 123456789012 appears masked as
        // XXXXXXXX9012, keeping only its last four digits.
        assertTrue(shown.toString(), shown.contains("10000.00"));
        assertTrue(shown.contains("XXXXXXXX9012"));
    }

    @Test
    public void miniStatementOpensTheStatementGroupedByDateAndPrintsIt() {
        // Two withdrawals from the account first: the statement lists them, newest first.
        scanFinger(open(R.id.cashWithdrawalFrame, "2500"));
        scanFinger(open(R.id.cashWithdrawalFrame, "1000"));
        AEPSActivity screen = open(R.id.miniStatementFrame, "");
        screen.txtBank.performClick();
        SelectBank banks = follow(screen);
        ListView bankList = banks.findViewById(R.id.lvBank);
        // The bank list holds three banks. The third is picked, and its result is handed back
        // through the request the screen started.
        assertEquals(3, bankList.getAdapter().getCount());
        bankList.getAdapter().getView(2, null, bankList).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent,
                shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("Punjab National Bank", screen.txtBank.getText().toString());
        scanFinger(screen);
        // After the capture, the screen starts the statement screen, which follow returns.
        ViewStatement statement = follow(screen);
        ListView days = statement.findViewById(R.id.listView);
        // Both withdrawals were made today, so they fall into one date group.
        assertEquals(1, days.getAdapter().getCount());
        List<String> first = Screens.visibleText(days.getAdapter().getView(0, null, days));
        // The group starts with today's date as dd MMM in English. The entries follow newest
        // first, the 1000 before the 2500, each shown as a debit.
        assertEquals(Arrays.asList(new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(new Date()), "₹ 1000.00 DR", "AEPS Cash Withdrawal",
                "₹ 2500.00 DR", "AEPS Cash Withdrawal"), first);
        // 6500.00 is the 10000.00 balance less the 2500 and 1000 withdrawn.
        assertTrue(Screens.visibleText(statement).toString(), Screens.visibleText(statement).contains("₹ 6500.00"));
        // Print draws the statement's report for its PDF (Android's native PDF writer, which
        // Robolectric lacks, takes it from there; the code logs that and goes on). On this Android
        // version that needs no storage-write permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        statement.findViewById(R.id.btnPrint).performClick();
        // A height above zero shows the report bitmap was drawn before printing went further.
        assertTrue(statement.reportBitmap.getHeight() > 0);
    }

    @Test
    public void aWrongAadhaarNumberIsRefusedBeforeTheScanner() {
        AEPSActivity screen = open(R.id.cashWithdrawalFrame, "500");
        ((EditText) screen.findViewById(R.id.txtAadhaarNumber)).setText("12345");
        screen.findViewById(R.id.btnCaptureFingerprint).performClick();
        assertEquals(screen.getString(R.string.please_enter_valid_aadhar_number),
                ((TextView) screen.findViewById(R.id.txtAadhaarNumber)).getError().toString());
        // No activity was started, so the scanner never received an INFO intent.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withoutALocationFixTheScreenAsksForLocation() {
        AEPSMenu menu = Robolectric.buildActivity(AEPSMenu.class).setup().get();
        menu.findViewById(R.id.balanceEnquiryFrame).performClick();
        // There is no locate call here, so the screen has no fix when capture is pressed.
        AEPSActivity screen = follow(menu);
        screen.findViewById(R.id.btnCaptureFingerprint).performClick();
        List<String> shown = Screens.visibleText(ShadowDialog.getLatestDialog());
        assertTrue(shown.toString(), shown.contains(screen.getString(R.string.please_enable_location)));
    }

    @Test
    public void aTimedOutCaptureSendsNothing() {
        AEPSActivity screen = open(R.id.cashWithdrawalFrame, "500");
        screen.findViewById(R.id.btnCaptureFingerprint).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(info, Activity.RESULT_OK, RDService.info("2291234", true));
        // The capture reply reports a time-out instead of a fingerprint.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, RDService.captureTimedOut());
        settle();
        // Nothing reached the server, and no toast was shown.
        assertTrue(state.table("aeps_transactions").isEmpty());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAadhaarQrCodeFillsTheAadhaarNumber() {
        // Camera permission is granted so the scanner screen can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AEPSActivity screen = open(R.id.balanceEnquiryFrame, "");
        EditText aadhaar = screen.findViewById(R.id.txtAadhaarNumber);
        // A touch released one pixel inside the field's right edge opens the barcode scanner
        // screen, which follow returns.
        aadhaar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, aadhaar.getRight() - 1, 5, 0));
        BarcodeScanner scanner = follow(screen);
        // The QR text is XML. Once the scanner's result is handed back, its uid attribute,
        // 234567890123, ends up in the Aadhaar field.
        scanner.handleResult(new Result("<?xml version=\"1.0\"?><PrintLetterBarcodeData uid=\"234567890123\" name=\"Ravi\"/>",
                null, null, BarcodeFormat.QR_CODE));
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("234567890123", aadhaar.getText().toString());
    }

    /** Settlement of AEPS wallet money to a bank account: the account is asked for, then the PIN screen. */
    @Test
    public void settlementToABankAccountDebitsTheAepsWallet() {
        // The wallet starts at 3000, so settling 1200 leaves 1800.
        me.aepsBalance = 3000;
        AEPSSettlement screen = Robolectric.buildActivity(AEPSSettlement.class).setup().get();
        settle();
        locate(screen.locationCallback);
        // Passing false sets IMPS without filtering the drop-down.
        screen.transactionMode.setText(screen.getString(R.string.imps), false);
        screen.amount.setText("1200");
        screen.ifscCode.setText("SBIN0000001");
        screen.beneficiaryName.setText("Ravi Kumar");
        screen.bankName.setText("State Bank of India");
        screen.remark.setText("Shop takings");
        screen.transferButton.performClick();
        // The first press, made with no account number, only sets an error on that field.
        assertEquals(screen.getString(R.string.please_enter_bank_account_number), screen.creditAccount.getError().toString());
        screen.creditAccount.setText("112233445566");
        screen.transferButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm dialog, the screen opens the PIN screen. The retailer's registered
        // PIN, 1234, is typed into its otp view, and that screen's result is handed back to the
        // settlement screen.
        EnterPIN pin = follow(screen);
        ((TextView) pin.findViewById(R.id.otp_view)).setText("1234");
        settle();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        settle();
        assertEquals("Rs. 1200.00 settled to Ravi Kumar", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(1800.0, me.aepsBalance, 0.001);
        // The first row of the wallet table records the debit with two decimals.
        assertEquals("1200.00", state.table("aeps_wallet").get(0).get("debit_amount"));
    }
}
