/*
 * Drives the internal transfer flow against the server the base class provides. A lookup screen
 * finds the payee by mobile number or by a scanned QR, then opens a payment screen that checks the
 * amount against the wallet before sending it. Balances are read back from the State.User objects
 * that register returns, and the tests change fields on those objects directly. Clicks that reach
 * the server are followed by settle() before their outcome is checked. follow() returns the screen
 * that the previous one started.
 */
package com.fennotro.other_services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.wallet.RetailerQRView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.fennotro.reports.InternalPaymentTransferReport;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.QrCodeGenerator;
import server.ServerTestBase;
import server.State;

/** Internal payment transfer (Settings): another retailer found by mobile or by its QR gets money from the wallet. */
public class RTToRTTransferTest extends ServerTestBase {

    @Test
    public void moneyMovesToTheRetailerFoundByMobile() {
        // The payer starts with 1000 and the payee with 50, so a transfer of 300 should leave 700
        // and 350.
        State.User me = register("9876511000", "pass1234", "1234", 1000);
        State.User other = register("9876511001", "pass1234", "1234", 50);
        other.firstName = "SUNITA";
        loginAs(me);
        RTToRTTransfer find = Robolectric.buildActivity(RTToRTTransfer.class).setup().get();
        EditText mobile = find.findViewById(R.id.txtMobileNumber);
        // An empty field is rejected on the screen itself, so no settle() is needed before reading
        // the field error.
        find.findViewById(R.id.btnProceed).performClick();
        assertEquals(find.getString(R.string.please_enter_mobile_number), mobile.getError());
        // No retailer is registered under this number, so the lookup only toasts and no payment
        // screen is started.
        mobile.setText("9876511009");
        find.findViewById(R.id.btnProceed).performClick();
        settle();
        assertEquals("Retailer not found", ShadowToast.getTextOfLatestToast());
        mobile.setText("9876511001");
        find.findViewById(R.id.btnProceed).performClick();
        settle();
        // Only the registered number opens the payment screen, which shows the payee's full name
        // and the payer's balance with two decimals.
        RTToRTTransferPayment pay = follow(find);
        assertEquals("SUNITA User", ((TextView) pay.findViewById(R.id.tvRetailerName)).getText().toString());
        assertEquals("1000.00", ((TextView) pay.findViewById(R.id.tvWalletBalance)).getText().toString());

        ((EditText) pay.findViewById(R.id.txtAmount)).setText("1500");
        // 1500 exceeds the 1000 balance, so the transfer is refused with a low-balance toast and
        // no settle() is needed, because both balances are unchanged.
        pay.findViewById(R.id.btnTransfer).performClick();
        assertEquals(pay.getString(R.string.low_wallet_balance), ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.txtAmount)).setText("300");
        ((EditText) pay.findViewById(R.id.txtRemark)).setText("stock");
        // 300 with a remark goes through: the payer goes 1000 − 300 = 700, the payee goes 50 + 300
        // = 350, and the screen finishes.
        pay.findViewById(R.id.btnTransfer).performClick();
        settle();
        assertEquals("Transfer successful", ShadowToast.getTextOfLatestToast());
        assertEquals(700, me.balance, 0.001);
        assertEquals(350, other.balance, 0.001);
        assertEquals(true, pay.isFinishing());

        // A second transfer; both show in the internal transfer report, newest first.
        RTToRTTransferPayment again = Robolectric.buildActivity(RTToRTTransferPayment.class, pay.getIntent()).setup().get();
        // The reopened screen reuses the first payment screen's intent, so it pays the same payee
        // without another lookup; it loads before the amount is typed.
        settle();
        ((EditText) again.findViewById(R.id.txtAmount)).setText("100");
        ((EditText) again.findViewById(R.id.txtRemark)).setText("change");
        // This second transfer of 100 takes the payer from 700 to 600.
        again.findViewById(R.id.btnTransfer).performClick();
        settle();
        InternalPaymentTransferReport report = Robolectric.buildActivity(InternalPaymentTransferReport.class).setup().get();
        settle();
        ListView list = report.findViewById(R.id.lvTransactionList);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the newer transfer (100) and row 1 the earlier one (300), so the report lists
        // in reverse order of sending; tvFromBank holds the payee's name.
        View last = list.getAdapter().getView(0, null, list);
        assertEquals("₹ 100", ((TextView) last.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("SUNITA User", ((TextView) last.findViewById(R.id.tvFromBank)).getText().toString());
        assertEquals("₹ 300", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvAmount)).getText().toString());
    }

    @Test
    public void aScannedQrPaysTheRetailerWhoseQrItIs() throws Exception {
        State.User me = register("9876511000", "pass1234", "1234", 1000);
        State.User other = register("9876511001", "pass1234", "1234", 50);
        // The other retailer's "My QR", shown once its home screen has loaded its details.
        loginAs(other);
        Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        RetailerQRView myQr = Robolectric.buildActivity(RetailerQRView.class).setup().get();
        // Read from the shown image, as the payer's scanner reads it.
        Bitmap shown = ((BitmapDrawable) ((ImageView) myQr.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        // getPixels with a stride equal to the width packs the rows back to back, which is the
        // layout RGBLuminanceSource expects.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)))).getText();

        // Logging back in as the payer and loading its home screen makes the QR screen's generator
        // hold the payer's own content, used below to try paying oneself.
        loginAs(me);
        Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        String own = QrCodeGenerator.getInstance(Robolectric.buildActivity(RetailerQRView.class).setup().get()).content;
        // Camera permission is granted before the scan icon is tapped, so that tap is expected to
        // start the scanner activity read on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RTToRTTransfer find = Robolectric.buildActivity(RTToRTTransfer.class).setup().get();
        find.findViewById(R.id.ivScanQR).performClick();
        Intent scan = shadowOf(find).getNextStartedActivity();
        RetailerQRScanner scanner = Robolectric.buildActivity(RetailerQRScanner.class, scan).setup().get();
        // Scanning the payer's own code is refused with a toast, and the same scanner then takes
        // the next result.
        scanner.handleResult(new Result(own, null, null, BarcodeFormat.QR_CODE));
        assertEquals(scanner.getString(R.string.please_scan_another_qr_code), ShadowToast.getTextOfLatestToast());
        scanner.handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
        // The scanner's result intent is delivered to the lookup screen as its activity result,
        // after which the lookup screen starts the payment screen for the scanned payee.
        shadowOf(find).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        RTToRTTransferPayment pay = follow(find);
        ((EditText) pay.findViewById(R.id.txtAmount)).setText("200");
        ((EditText) pay.findViewById(R.id.txtRemark)).setText("stock");
        // A transfer of 200 moves the payer from 1000 to 800 and the payee from 50 to 250.
        pay.findViewById(R.id.btnTransfer).performClick();
        settle();
        assertEquals("Transfer successful", ShadowToast.getTextOfLatestToast());
        assertEquals(800, me.balance, 0.001);
        assertEquals(250, other.balance, 0.001);
    }
}
