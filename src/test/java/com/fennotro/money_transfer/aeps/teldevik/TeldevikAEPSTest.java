/*
 * Exercises the AEPS screens of the teldevik package end to end. An Aadhaar Pay capture pays the
 * retailer's wallet and then shows up in the mini statement. Settlement accounts are added and
 * settled to, and a document upload approves an account. The capture helper takes a menu tile
 * through the bank choice, the form, the scanner chip and the scanner's INFO and CAPTURE replies.
 * The account helper seeds a settlement account row. Gallery is a content provider that serves
 * picked images, and pick passes one of its URIs back as a chooser button's result.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.HomeActivity;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.chip.ChipGroup;
import com.sr_plus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.data.ServiceStatus;
import rdservice.RDService;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** AEPS through Teldevik: Aadhaar Pay with the fingerprint, settlement accounts and a settlement. */
public class TeldevikAEPSTest extends ServerTestBase {

    @Test
    public void aadhaarPayTakesTheAmountFromTheCustomersBank() {
        Application app = RuntimeEnvironment.getApplication();
        // Only fine location is granted here, which is enough for the fix the helper gives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PackageInfo rd = new PackageInfo();
        rd.packageName = "com.scl.rdservice";
        // The scanner package installed here is the one the capture intent must target, as the
        // capture helper asserts.
        shadowOf(app.getPackageManager()).installPackage(rd);
        State.User me = register("9876500041", "pass1234", "1234", 100);
        loginAs(me);
        // An enabled Aadhaar Pay status is added to HomeActivity's static serviceStatuses list
        // before the menu opens.
        HomeActivity.serviceStatuses.add(new ServiceStatus("Aadhaar Pay", true));

        TeldevikAEPSMenu menu = Robolectric.buildActivity(TeldevikAEPSMenu.class).setup().get();
        // The helper clicks the tile and plays a full capture for 1000.
        TeldevikAEPSActivity screen = capture(menu, R.id.aadhaarPayFrame);
        List<String> shown = Screens.visibleText(ShadowDialog.getLatestDialog());
        assertTrue(shown.toString(), shown.contains(screen.getString(R.string.transaction_success)));
        assertTrue(shown.contains("1000.00"));
        // The dialog shows the 1000.00 paid and 9000.00; the mini statement below shows the same
        // 9000.00.
        assertTrue(shown.contains("9000.00"));
        // The wallet gets 1005.0 for the 1000 paid, which is 5 above the amount.
        assertEquals(1005.0, me.aepsBalance, 0.001);
        // The stored bank is the second one in the bank list the helper picks from.
        assertEquals("HDFC Bank", state.table("aeps_transactions").get(0).get("bank_name"));

        // The account's mini statement then lists that payment.
        ViewStatement statement = follow(capture(menu, R.id.miniStatementFrame));
        ListView days = statement.findViewById(R.id.listView);
        // subList(1, 3) skips the date header at the start of the group and keeps the amount line
        // and the type.
        assertEquals(Arrays.asList("₹ 1000.00 DR", "AEPS Aadhaar Pay"), Screens.visibleText(days.getAdapter().getView(0, null, days)).subList(1, 3));
        assertTrue(Screens.visibleText(statement).contains("₹ 9000.00"));
    }

    /** From the menu's tile: the second bank, the customer's Aadhaar and mobile, 1000, and the finger captured. */
    private TeldevikAEPSActivity capture(TeldevikAEPSMenu menu, int tile) {
        menu.findViewById(tile).performClick();
        TeldevikAEPSActivity screen = follow(menu);
        Location here = new Location("gps");
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        // The fix goes straight to the screen's location callback before any input is entered.
        screen.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));
        screen.bankNameInput.performClick();
        TeldevikSelectBank banks = follow(screen);
        ListView bankList = banks.findViewById(R.id.lvBank);
        // Index 1 picks the second bank, and its result is handed back through the request the
        // screen started.
        bankList.getAdapter().getView(1, null, bankList).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent,
                shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        ((EditText) screen.findViewById(R.id.txtAadhaarNumber)).setText("987654321098");
        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText("9123456781");
        ((ChipGroup) screen.findViewById(R.id.cgAmount)).check(R.id.chip1000);
        ((ChipGroup) screen.findViewById(R.id.chip_group)).check(R.id.chipMorpho);
        screen.termsCheckBox.setChecked(true);
        screen.findViewById(R.id.btnCaptureFingerprint).performClick();
        // INFO is answered first; only then is the CAPTURE intent started.
        Intent info = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(info, Activity.RESULT_OK, RDService.info("7781", true));
        Intent capture = shadowOf(screen).getNextStartedActivity();
        // The capture intent must target the package installed by the calling test, so the helper
        // only passes after that install.
        assertEquals("com.scl.rdservice", capture.getPackage());
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, RDService.capture("7781", "cGF5"));
        settle();
        return screen;
    }

    /**
     * Appends one account row. The status argument is written to both verified and status; these
     * tests use "1" for an approved account and "0" for one still awaiting documents.
     */
    private Map<String, Object> account(State.User u, String id, String name, String status) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("customer", u.customerId);
        b.put("beneid", id);
        b.put("bankname", "State Bank of India");
        b.put("account", "30011122233");
        b.put("ifsc", "SBIN0000001");
        b.put("name", name);
        b.put("account_type", "Savings");
        b.put("verified", status);
        b.put("status", status);
        b.put("merchantcode", "M1");
        state.table("teldevik_aeps_beneficiaries").add(b);
        return b;
    }

    @Test
    public void addAnAccountAndSettleToAnApprovedOne() {
        State.User me = register("9876500042", "pass1234", "1234", 100);
        me.aepsBalance = 2000;
        loginAs(me);
        // Anil is seeded as an approved account.
        account(me, "TB1", "Anil Sharma", "1");

        TeldevikAEPSBeneficiaries list = Robolectric.buildActivity(TeldevikAEPSBeneficiaries.class).setup().get();
        settle();
        list.findViewById(R.id.fabAdd).performClick();
        TeldevikAEPSAddBeneficiary add = follow(list);
        ((EditText) add.findViewById(R.id.txtBeneficiaryName)).setText("Meena Rao");
        add.bankName.setText("HDFC Bank");
        // The drop-down listener is called with position 0 after the bank name has been typed.
        add.bankName.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) add.findViewById(R.id.txtIFSCCode)).setText("HDFC0000001");
        ((EditText) add.findViewById(R.id.txtAccountNumber)).setText("778899001122");
        add.findViewById(R.id.btnAdd).performClick();
        settle();
        // The add screen closes itself once the account is saved, and its result is passed back so
        // the list reloads.
        assertTrue(add.isFinishing());
        shadowOf(list).receiveResult(shadowOf(list).peekNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();

        ListView rows = list.findViewById(R.id.lvBeneficiaries);
        // The seeded account is row 0 and the new one is row 1.
        assertEquals(2, rows.getAdapter().getCount());
        View meena = rows.getAdapter().getView(1, null, rows);
        // The new account, not yet approved, shows the upload button; the approved one does not.
        assertEquals(View.VISIBLE, meena.findViewById(R.id.btnUploadDocuments).getVisibility());
        View anil = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.GONE, anil.findViewById(R.id.btnUploadDocuments).getVisibility());
        // Select on the approved account opens its settlement screen.
        anil.findViewById(R.id.btnSelect).performClick();
        TeldevikAEPSSettlement settlement = follow(list);
        ((EditText) settlement.findViewById(R.id.txtAmount)).setText("1500");
        settlement.findViewById(R.id.btnTransfer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm dialog, the activity the settlement started is answered with RESULT_OK
        // and a true Status extra.
        shadowOf(settlement).receiveResult(shadowOf(settlement).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("Status", true));
        settle();
        assertEquals("Rs. 1500.00 settled to Anil Sharma", ShadowToast.getTextOfLatestToast());
        // 500 is the 2000 in the wallet less the 1500 settled.
        assertEquals(500.0, me.aepsBalance, 0.001);
    }

    /** The gallery the picker answers from: one JPEG per path, named after it. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Every query returns one row whose display name is the URI's last path segment. This is
         * where the upload screen's pan.jpg label comes from.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{uri.getLastPathSegment()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Each open writes a new short temp file and returns it read-only. An IOException
                // is rethrown as FileNotFoundException, the only checked exception openFile
                // declares.
                File f = File.createTempFile("doc", ".jpg");
                Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        /**
         * Writes do nothing: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Clicks a choose-file button and answers the chooser it started with a URI under the test
     * gallery's authority.
     */
    private static void pick(Activity screen, int button, String file) {
        screen.findViewById(button).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/" + file)));
    }

    @Test
    public void uploadedDocumentsApproveTheAccount() {
        // Gallery is registered under the authority that pick's URIs use.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // The jpg extension is mapped to image/jpeg so the picked files' type resolves.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        State.User me = register("9876500043", "pass1234", "1234", 100);
        loginAs(me);
        // The account starts with status "0"; its map is kept so the status the server writes back
        // can be read.
        Map<String, Object> meena = account(me, "TB7", "Meena Rao", "0");
        // bene_id matches the seeded account's id, TB7.
        Intent intent = new Intent().putExtra("bene_id", "TB7");
        intent.setClassName("com.sr_plus", TeldevikAEPSUploadDocuments.class.getName());
        TeldevikAEPSUploadDocuments screen = Robolectric.buildActivity(TeldevikAEPSUploadDocuments.class, intent).setup().get();

        // Pressing upload before any file is picked stops at the PAN card toast.
        screen.findViewById(R.id.btnUpload).performClick();
        assertEquals(screen.getString(R.string.please_upload_pan_card), ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.btnPanChooseFile, "pan.jpg");
        pick(screen, R.id.btnPassbookChooseFile, "passbook.jpg");
        // The label shows the name that the gallery's query returned.
        assertEquals("pan.jpg", screen.tvPanFileName.getText().toString());
        screen.findViewById(R.id.btnUpload).performClick();
        // Volley hands its answer to the main thread from its own thread, after the server answered
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) settle();
        assertEquals("Documents uploaded", ShadowToast.getTextOfLatestToast());
        // The server set the seeded account's status to "1", the value the other test uses for an
        // approved account.
        assertEquals("1", meena.get("status"));
        assertTrue(screen.isFinishing());
    }
}
