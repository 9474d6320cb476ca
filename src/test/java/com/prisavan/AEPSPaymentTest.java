/*
 * Runs the AEPS flow end to end under Robolectric. open() grants permissions, sets a device id and
 * installs the RD service package before it builds AEPSPayment with the retailer's extras. It
 * keeps the ActivityController so a test can recreate the screen. transact() fills a tab's form,
 * fakes a location, picks a bank through SearchBankActivity, answers the fingerprint capture with
 * a fixed PID block and confirms, then returns the status dialog. Tests check dialog text, the
 * user's balance, rows in state tables, form validation, the report tab after a date is chosen, a
 * wrong MPIN, the details screen and the splash screen.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.fragment.BalanceInquiryFragment;
import com.prisavan.fragment.CashWithdrawalFragment;
import com.prisavan.fragment.MiniStatementFragment;
import com.prisavan.fragment.SearchBankActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;

import server.ServerTestBase;
import server.State;

/** AEPS through the Kotlin screens: AEPSPayment opens a session, the balance, cash withdrawal and mini statement tabs run, the report lists the day. */
public class AEPSPaymentTest extends ServerTestBase {

    /**
     * Each call to open sets this, and only the recreate test reads it, to rebuild the same
     * activity.
     */
    private ActivityController<AEPSPayment> controller;

    /**
     * The capture reply that transact hands back as PID_DATA, with errCode 0 and fCount 1.
     */
    private static final String PID_OK = "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"1\"/><Data type=\"X\">ZmluZ2Vy</Data></PidData>";

    private AEPSPayment open(State.User u, String mpin) {
        // The extras carry a merchant id, the user's customer id as retailer, an auth code, the
        // given MPIN and a shop name. A wrong MPIN here closes the screen, as the MPIN test shows.
        return open(new Intent(RuntimeEnvironment.getApplication(), AEPSPayment.class).putExtra("Merchantid", "M100").putExtra("Retailerid", u.customerId)
                .putExtra("Authcode", "AUTH1").putExtra("Mpin", mpin).putExtra("cmp_name", "Test Shop"));
    }

    /** Opens it with these extras, with the permissions granted and the RD service installed. */
    private AEPSPayment open(Intent i) {
        Context c = RuntimeEnvironment.getApplication();
        // Permissions and the device id are in place before the activity is built, so its setup
        // already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PackageInfo rd = new PackageInfo();
        rd.packageName = "com.mantra.rdservice";
        // Registers a package under the RD service's name with the shadow package manager, so a
        // lookup of that package succeeds.
        shadowOf(c.getPackageManager()).installPackage(rd);
        controller = Robolectric.buildActivity(AEPSPayment.class, i).setup();
        settle();
        return controller.get();
    }

    /**
     * Matches by exact class rather than instanceof. BalanceInquiryFragment is passed for T, so it
     * is a CashWithdrawalFragment too, and asking for CashWithdrawalFragment must not return it.
     * Throws AssertionError when no attached fragment has the class.
     */
    private static <T extends CashWithdrawalFragment> T tab(AEPSPayment screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) return type.cast(f);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static CashWithdrawalFragment cash(AEPSPayment screen) {
        return tab(screen, CashWithdrawalFragment.class);
    }

    /** Picks the bank at the position in the bank search screen (sorted: HDFC, PNB, SBI). */
    private void pickBank(AEPSPayment screen, CashWithdrawalFragment cash, int position) {
        // The tab's search field starts SearchBankActivity for a result, follow() builds it, and a
        // tap on the row at the position picks the bank.
        cash.getView().findViewById(R.id.search_bank).performClick();
        SearchBankActivity banks = follow(screen);
        ((RecyclerView) banks.findViewById(R.id.category_rcy_view)).getChildAt(position).performClick();
        // Robolectric delivers no result from one activity to another, so the request the tab
        // started is answered by hand with result code 111 and the search screen's result intent.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 111, shadowOf(banks).getResultIntent());
    }

    /** Fills the tab's form (HDFC Bank, a located device; the amount when given), captures, confirms; the status dialog's view. */
    private View transact(AEPSPayment screen, CashWithdrawalFragment tab, String amount) {
        // A network-provider fix is simulated so the form's location check passes. The capture
        // test shows the latlong error when none is set.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(28.61);
        here.setLongitude(77.21);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        pickBank(screen, tab, 0);
        tab.getEdtxAdharNo().setText("1234 1234 1234");
        tab.getEdtxMobileNo().setText("98765 01234");
        if (amount != null) tab.getEdtxAmount().setText(amount);
        ((RadioGroup) tab.getView().findViewById(R.id.radiogroup_device)).getChildAt(0).performClick();
        tab.getBtnCapture().performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        // The capture reply comes back as RESULT_OK with PID_DATA. The screen then shows a confirm
        // dialog, and its OK button sends the transaction.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID_OK));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        settle();
        // After settle() the latest dialog is the status dialog. Its decor view is returned so
        // callers can read the amount text and reach the share button.
        View status = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Success", text(status, R.id.status_txt));
        return status;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void cashWithdrawalPaysOutAndCreditsTheRetailer() {
        State.User u = register("9876500011", "pass1234", "1234", 100);
        loginAs(u);
        // The banking screen's "Aeps 3" tile: for a retailer not set up for AEPS, the app's own message.
        bankingTile(MoneyTransferAEPSNew.class, R.id.glAEPS, R.string.aeps_3);
        // With no activation request on file, the tile only shows the merchant_is_not_active
        // toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.merchant_is_not_active), ShadowToast.getTextOfLatestToast());
        Map<String, Object> activation = new HashMap<>();
        activation.put("customer", u.customerId);
        activation.put("type", "2");
        // An activation_requests row for this customer with type 2 changes the tile's outcome: the
        // same tap now starts AEPSPayment, and open() reuses that intent.
        state.table("activation_requests").add(activation);
        // Once his AEPS activation is on file it opens this screen with his mobile, customer id and PIN.
        AEPSPayment screen = open(shadowOf(bankingTile(MoneyTransferAEPSNew.class, R.id.glAEPS, R.string.aeps_3)).getNextStartedActivity());
        assertEquals(screen.getString(R.string.app_name), text(screen.getWindow().getDecorView(), R.id.cmpName));
        View status = transact(screen, cash(screen), "1500");
        // The account starts at 10000, so withdrawing 1500 leaves 8500. The retailer's wallet goes
        // from 100 to 1600, credited with the withdrawn amount.
        assertEquals("Amount : ₹1500.00\nAvailable Balance : ₹8500.00", text(status, R.id.amount_txt));
        assertEquals(1600.0, u.balance, 0.001);
        status.findViewById(R.id.iv_share).performClick();
        // Sharing from the status dialog starts an intent of PDF type. The stored prisavan_aeps
        // row records the bank picked at position 0.
        assertEquals("application/pdf", shadowOf(screen).getNextStartedActivity().getType());
        assertEquals("HDFC Bank", state.table("prisavan_aeps").get(0).get("bank"));
        screen.onBackPressed();
        // Leaving through back sets ezypay_response_inner on the result intent to the success
        // message.
        assertEquals("Transaction Successful", shadowOf(screen).getResultIntent().getStringExtra("ezypay_response_inner"));
    }

    @Test
    public void aWithdrawalStillPaysOutAfterTheScreenIsRecreated() {
        State.User u = register("9876500018", "pass1234", "1234", 100);
        ((ViewPager) open(u, "1234").findViewById(R.id.viewpager)).setCurrentItem(2);
        AEPSPayment screen = controller.recreate().get();
        settle();
        transact(screen, cash(screen), "1500");
        assertEquals(1600.0, u.balance, 0.001);
        // The fab opens a date picker, and confirming it unchanged lists that day's transactions,
        // here the one withdrawal.
        screen.findViewById(R.id.fab).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.report_rcy_view)).getAdapter().getItemCount());
    }

    @Test
    public void balanceInquiryShowsTheAccountsBalanceAndMovesNoMoney() {
        State.User u = register("9876500015", "pass1234", "1234", 100);
        AEPSPayment screen = open(u, "1234");
        View status = transact(screen, tab(screen, BalanceInquiryFragment.class), null);
        // Balance inquiry reads the starting 10000 and leaves the wallet's 100 unchanged.
        assertEquals("Available Balance : ₹10000.00", text(status, R.id.amount_txt));
        assertEquals(100.0, u.balance, 0.001);
    }

    @Test
    public void miniStatementListsTheWithdrawalAndTheOpeningDeposit() {
        AEPSPayment screen = open(register("9876500016", "pass1234", "1234", 0), "1234");
        // The withdrawal runs first, so the statement lists its debit above the opening deposit,
        // each line dated today in dd/MM/yyyy.
        transact(screen, cash(screen), "1500");
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
        View status = transact(screen, tab(screen, MiniStatementFragment.class), null);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals("Available Balance : ₹8500.00\n" + today + "  AEPS Cash Withdrawal  Dr ₹1500.00\n"
                + today + "  Opening Deposit  Cr ₹10000.00", text(status, R.id.amount_txt));
    }

    @Test
    public void theBalanceTabAsksNoAmountAndRefusesABankWithoutBalanceInquiry() {
        AEPSPayment screen = open(register("9876500017", "pass1234", "1234", 0), "1234");
        BalanceInquiryFragment balance = tab(screen, BalanceInquiryFragment.class);
        View form = balance.getView();
        // The balance tab hides the amount field while the cash tab shows it, so capturing from an
        // empty balance form leaves amt_error blank.
        assertFalse(form.findViewById(R.id.edtxAmount).isShown());
        assertTrue(cash(screen).getView().findViewById(R.id.edtxAmount).isShown());
        balance.getBtnCapture().performClick();
        assertEquals("", text(form, R.id.amt_error));
        assertEquals("Please Enter Aadhaar Number", text(form, R.id.aadhar_error));
        // Choosing position 2 shows the refusal and leaves the capture button unclickable.
        pickBank(screen, balance, 2);
        assertEquals("Balance Inquiry Not Allowed!!", text(form, R.id.search_bank_error));
        assertFalse(balance.getBtnCapture().isClickable());
    }

    @Test
    public void captureChecksTheFormTheBanksServiceAndScansTheAadhaarQr() {
        AEPSPayment screen = open(register("9876500012", "pass1234", "1234", 0), "1234");
        CashWithdrawalFragment cash = cash(screen);
        View form = cash.getView();
        // An empty form fails the Aadhaar, bank and location checks together and starts no
        // activity for a result.
        cash.getBtnCapture().performClick();
        assertEquals("Please Enter Aadhaar Number", text(form, R.id.aadhar_error));
        assertEquals("Please select your bank", text(form, R.id.search_bank_error));
        assertEquals("Please Check Location Permission!!", text(form, R.id.latlong_error));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // Position 1 is refused the same way on the cash tab, and capture is disabled.
        pickBank(screen, cash, 1);
        assertEquals("Balance Inquiry Not Allowed!!", text(form, R.id.search_bank_error));
        assertFalse(cash.getBtnCapture().isClickable());
        form.findViewById(R.id.scanAadhar).performClick();
        // One pending request is skipped before the scan intent is taken. The uid attribute of the
        // scanned data fills the Aadhaar field.
        shadowOf(screen).getNextStartedActivityForResult();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "<PrintLetterBarcodeData uid=\"567856785678\" name=\"Asha\"/>"));
        assertEquals("567856785678", cash.getEdtxAdharNo().getText().toString());
        // Offline no bank list loads, and the search action opens nothing.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.search_bank).performClick();
        SearchBankActivity banks = follow(screen);
        shadowOf(banks).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, banks.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void aWrongMpinClosesTheScreenWithTheServersMessage() {
        // 4321 is not the registered PIN 1234. The screen closes during setup with result code 111
        // and the server's message.
        AEPSPayment screen = open(register("9876500013", "pass1234", "1234", 0), "4321");
        assertTrue(screen.isFinishing());
        assertEquals(111, shadowOf(screen).getResultCode());
        assertEquals("Invalid Retailer ID or MPIN", shadowOf(screen).getResultIntent().getStringExtra("ezypay_response_inner"));
    }

    @Test
    public void theReportTabListsTheDaysWithdrawals() {
        State.User u = register("9876500014", "pass1234", "1234", 0);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Three rows are dated today: a 500 success, a 2000 failure, and a 0 success with a
        // product value. Only the last carries a product, and it is the one listed as Balance
        // Inquiry.
        for (String[] t : new String[][]{{"RRN1", "500.0", "SUCCESS", "10:00:00"}, {"RRN2", "2000.0", "FAILED", "11:30:00"}, {"RRN3", "0.0", "SUCCESS", "12:00:00", "159"}}) {
            Map<String, Object> row = new HashMap<>();
            row.put("retailer", u.customerId);
            row.put("rrn", t[0]);
            row.put("aadhaar", "123412341234");
            row.put("bank", "State Bank of India");
            row.put("amount", Double.valueOf(t[1]));
            row.put("status", t[2]);
            row.put("request_id", "REQ" + t[0]);
            row.put("time", today + " " + t[3]);
            if (t.length > 4) row.put("product", t[4]);
            state.table("prisavan_aeps").add(row);
        }
        AEPSPayment screen = open(u, "1234");
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(3);
        settle();
        screen.findViewById(R.id.fab).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        RecyclerView list = screen.findViewById(R.id.report_rcy_view);
        // RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // needs this step. The list shows the rows in reverse of the order they were stored.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Balance Inquiry(State Bank of India)", text(list.getChildAt(0), R.id.textFishName));
        assertEquals("Failed", text(list.getChildAt(1), R.id.statustxt));
        assertEquals("₹2000.00", text(list.getChildAt(1), R.id.pricetxt));
        assertEquals("Cash Withdrawal(State Bank of India)", text(list.getChildAt(2), R.id.textFishName));
        // A whole amount, with no decimal point, lists too.
        Map<String, Object> whole = new HashMap<>(state.table("prisavan_aeps").get(0));
        whole.put("amount", 700);
        state.table("prisavan_aeps").add(whole);
        screen.findViewById(R.id.fab).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Laying out again creates views for the new rows before child 0 is read.
        list.layout(0, 0, 1000, 2000);
        assertEquals("₹700.00", text(list.getChildAt(0), R.id.pricetxt));
    }

    @Test
    public void aTransactionsDetailsScreenShowsWhatItIsOpenedWith() {
        // No screen opens it; its code reads these extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.prisavan.fragment.DetailsTransactionReport.class)
                .putExtra("status", "Success").putExtra("operator", "Cash Withdrawal").putExtra("amount", "2500")
                .putExtra("transID", "TXN42").putExtra("balance", "7500").putExtra("netdis", "12.5").putExtra("netamt", "2512.5").putExtra("tds", "0");
        // The screen is built straight from an intent. The price shows as given, with no decimals,
        // while netamt is formatted to two places (2512.5 becomes ₹2512.50).
        Activity details = Robolectric.buildActivity(com.prisavan.fragment.DetailsTransactionReport.class, i).setup().get();
        assertEquals("Cash Withdrawal", text(details.getWindow().getDecorView(), R.id.textOperator));
        assertEquals("₹2500", text(details.getWindow().getDecorView(), R.id.textPrice));
        assertEquals("₹2512.50", text(details.getWindow().getDecorView(), R.id.netamt_txt));
    }

    @Test
    public void theSplashOpensTheAepsScreenOnceThePermissionsAreGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advancing the main looper by three seconds runs the splash's delayed step. With location
        // and phone-state granted, it opens PaymentAEPS and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PaymentAEPS aeps = follow(splash);
        assertTrue(splash.isFinishing());
        assertNotNull(aeps.findViewById(R.id.tabs));
    }
}
