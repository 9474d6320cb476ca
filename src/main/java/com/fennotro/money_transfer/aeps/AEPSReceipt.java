/*
 * Shows a transaction receipt built from Intent extras and exports it as a one-page PDF for
 * viewing, sharing or printing. onCreate fills the text views and hides rows whose value is empty
 * or the text null. A menu item or onPrintClick stores the chosen action in receiptAction and
 * calls checkPermissionAndSave, which on older Android may defer to the permission callback before
 * saveReceiptPdf runs. saveReceiptPdf draws the on-screen receipt layout into a bitmap, scales it
 * to screen width and writes the PDF to Documents/<app name>. It then reads receiptAction to
 * decide what to do with the saved file's Uri.
 */
package com.fennotro.money_transfer.aeps;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.sr_plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Objects;

import app.core.AppHelper;
import app.core.PrintHelper;

import permission.PermissionRequester;

import androidx.core.content.ContextCompat;

public class AEPSReceipt extends AppCompatActivity {

    /**
     * Filled once in onCreate; transactionIdView also supplies the PDF file name.
     */
    public TextView
            beneficiaryNameView,
            accountNumberView,
            bankView,
            ifscView,
            operatorView,
            amountView,
            rrnView,
            transactionIdView,
            messageView,
            totalAmountView,
            dateView,
            commissionLabelView,
            commissionView,
            statusView,
            aadhaarView, orderIdView;

    /**
     * Optional rows whose visibility onCreate sets; receiptLayout is the view captured into the
     * PDF.
     */
    public LinearLayout receiptLayout,
            aadhaarLayout,
            beneficiaryNameLayout,
            ifscLayout,
            bankLayout,
            accountNumberLayout,
            orderIdLayout;

    /**
     * Holds first the layout-sized capture, then the copy scaled to screen width that is drawn
     * onto the PDF page.
     */
    public Bitmap receiptBitmap;

    // 1 = view, 2 = share, 3 = print
    public int receiptAction = 0;

    /**
     * Must run after the receipt is laid out, because the bitmap takes receiptLayout's current
     * width and height and createBitmap rejects zero sizes.
     */
    public final void saveReceiptPdf() {
        Bitmap receiptBitMap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(receiptBitMap);
        // draw renders the view as currently shown, so rows that onCreate set to GONE do not
        // appear in the PDF.
        receiptLayout.draw(canvas);
        receiptBitmap = receiptBitMap;
        try {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // Keeps the layout's aspect ratio at screen width: a 720x1440 layout on a
            // 1080-pixel-wide screen gives 1080 * (1440 / 720.0) = 2160; the page uses the same
            // numbers, so the scaled bitmap fills it exactly.
            int height = (int) (width * ((double) receiptLayout.getHeight() / (double) receiptLayout.getWidth()));
            PdfDocument pdfDocument = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
            PdfDocument.Page startPage = pdfDocument.startPage(pageInfo);
            Canvas startCanvas = startPage.getCanvas();
            Paint paint = new Paint();
            // A default Paint is opaque black, so the page is filled black before the receipt
            // bitmap is drawn over it from the top-left corner.
            startCanvas.drawPaint(paint);
            receiptBitmap = Bitmap.createScaledBitmap(receiptBitmap, width, height, true);
            paint.setColor(Color.BLUE);
            // Bitmap drawing uses the paint's alpha and filtering, not its colour, so the receipt
            // keeps its own colours.
            startCanvas.drawBitmap(receiptBitmap, 0.0f, 0.0f, paint);
            pdfDocument.finishPage(startPage);
            String fileName = transactionIdView.getText().toString().trim();
            Uri externalUri;
            OutputStream outputStream = null;
            // API 29 and up write through MediaStore into Documents/<app name>/ with no storage
            // permission; a null insert result makes requireNonNull throw, which the outer catch
            // prints.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver contentResolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                externalUri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                Objects.requireNonNull(externalUri);
                outputStream = contentResolver.openOutputStream(externalUri);
            } else {
                // Older versions write straight to the public Documents folder, creating the app
                // folder if needed; the Uri comes from FileProvider, so a provider with authority
                // com.sr_plus.fileprovider and a path covering this folder must be declared, or
                // getUriForFile throws.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File file = new File(path);
                if (!file.exists()) file.mkdirs();
                File file2 = new File(path, fileName + ".pdf");
                OutputStream fileOutputStream = new FileOutputStream(file2);
                externalUri = FileProvider.getUriForFile(AEPSReceipt.this, "com.sr_plus.fileprovider", file2);
                outputStream = fileOutputStream;
            }
            // The stream is closed before any app is handed the Uri, so the file is complete when
            // viewed, shared or printed.
            pdfDocument.writeTo(outputStream);
            Objects.requireNonNull(outputStream);
            outputStream.close();
            pdfDocument.close();

            // receiptAction is read only here, after saving; any value other than 1, 2 or 3 leaves
            // the file saved with nothing opened.
            if (receiptAction == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(externalUri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // With no app able to show PDFs, a toast is shown instead of the exception
                // escaping.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppHelper.showToast(this, getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if (receiptAction == 2) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, externalUri);
                // The read grant lets the receiving app open the content or FileProvider Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share using"));
            } else if (receiptAction == 3) {
                PrintHelper.printUri(this, externalUri);
            }
        } catch (Exception e) {
            // Failures while writing or launching are only printed to the log; the user sees no
            // message.
            e.printStackTrace();
        }
    }

    /**
     * Below API 29 requests permission whenever WRITE_EXTERNAL_STORAGE is not granted; from API 29
     * the MediaStore path needs none, so it saves directly. The result comes back to
     * onRequestPermissionsResult under code 1234, which then saves. Both branches below make the
     * same request.
     */
    public final void checkPermissionAndSave() {
        if (Build.VERSION.SDK_INT < 29
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int i = PermissionRequester.requestCode;
            boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] strArr = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            if (shouldShowRequestPermissionRationale) {
                PermissionRequester.requestPermissions(this, strArr, 1234);
            } else {
                PermissionRequester.requestPermissions(this, strArr, 1234);
            }
        } else {
            saveReceiptPdf();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action is stored before the permission check because saveReceiptPdf may run later
        // from onRequestPermissionsResult and reads it then.
        if (item.getItemId() == R.id.miDownloadReceipt) {
            receiptAction = 1;
            checkPermissionAndSave();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            receiptAction = 2;
            checkPermissionAndSave();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            receiptAction = 3;
            checkPermissionAndSave();
        }
        // Other items, such as Up, fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_aepsreceipt);
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.beneficiaryNameView = findViewById(R.id.tvBeneficiaryName);
        this.accountNumberView = findViewById(R.id.tvAccountNumber);
        this.bankView = findViewById(R.id.tvBank);
        this.ifscView = findViewById(R.id.tvIFSCCode);
        this.operatorView = findViewById(R.id.tvOperator);
        this.amountView = findViewById(R.id.tvAmount);
        this.rrnView = findViewById(R.id.tvRRN);
        this.transactionIdView = findViewById(R.id.tvTransactionID);
        this.messageView = findViewById(R.id.tvMessage);
        this.receiptLayout = findViewById(R.id.linear_layout);
        this.totalAmountView = findViewById(R.id.tvTotalAmount);
        this.dateView = findViewById(R.id.tvDate);
        this.commissionView = findViewById(R.id.tvCommission);
        this.commissionLabelView = findViewById(R.id.tvCommissionLabel);
        this.statusView = findViewById(R.id.tvStatus);
        this.aadhaarView = findViewById(R.id.tvAadhaarNumber);
        this.orderIdView = findViewById(R.id.tvOrderID);

        this.aadhaarLayout = findViewById(R.id.aadhaar_layout);
        this.beneficiaryNameLayout = findViewById(R.id.bene_name_layout);
        this.ifscLayout = findViewById(R.id.ifsc_layout);
        this.bankLayout = findViewById(R.id.bankLayout);
        this.accountNumberLayout = findViewById(R.id.ac_no_layout);
        LinearLayout commissionLayout = findViewById(R.id.commissionLayout);
        this.orderIdLayout = findViewById(R.id.order_id_layout);

        Intent intent = getIntent();
        // All fifteen extras must be present; if any is missing, nothing is filled or hidden and
        // the layout's default texts remain.
        if (intent.hasExtra("Amount")
                && intent.hasExtra("Date")
                && intent.hasExtra("BeneficiaryName")
                && intent.hasExtra("AccountNumber")
                && intent.hasExtra("Bank")
                && intent.hasExtra("IFSCCode")
                && intent.hasExtra("Operator")
                && intent.hasExtra("RRN")
                && intent.hasExtra("TransactionID")
                && intent.hasExtra("CommissionLabel")
                && intent.hasExtra("Commission")
                && intent.hasExtra("Message")
                && intent.hasExtra("Status")
                && intent.hasExtra("AadhaarNumber") && intent.hasExtra("OrderID")) {
            String amount = intent.getStringExtra("Amount");
            String date = intent.getStringExtra("Date");
            String beneficiaryName = intent.getStringExtra("BeneficiaryName");
            String accountNumber = intent.getStringExtra("AccountNumber");
            String bank = intent.getStringExtra("Bank");
            String ifscCode = intent.getStringExtra("IFSCCode");
            String operator = intent.getStringExtra("Operator");
            String rrn = intent.getStringExtra("RRN");
            String transactionId = intent.getStringExtra("TransactionID");
            String commissionLabel = intent.getStringExtra("CommissionLabel");
            String commission = intent.getStringExtra("Commission");
            String message = intent.getStringExtra("Message");
            String status = intent.getStringExtra("Status");
            String aadhaarNumber = intent.getStringExtra("AadhaarNumber");
            String orderId = intent.getStringExtra("OrderID");

            BigDecimal bigDecimal;
            try {
                // Amount text that is not a number becomes zero for the total.
                bigDecimal = new BigDecimal(amount);
            } catch (Exception e) {
                bigDecimal = BigDecimal.ZERO;
            }
            this.amountView.setText(amount);
            // amountView shows the text as sent, while the total is normalised: "150.00" becomes
            // "150", and "1500" stays "1500" because toPlainString avoids the 1.5E+3 form.
            this.totalAmountView.setText(bigDecimal.stripTrailingZeros().toPlainString());
            this.dateView.setText(date);
            this.beneficiaryNameView.setText(beneficiaryName);
            this.accountNumberView.setText(accountNumber);
            this.bankView.setText(bank);
            this.ifscView.setText(ifscCode);
            this.operatorView.setText(operator);
            this.rrnView.setText(rrn);
            this.transactionIdView.setText(transactionId);
            this.commissionLabelView.setText(commissionLabel);
            this.commissionView.setText(commission);
            this.messageView.setText(message);
            this.statusView.setText(status);
            this.aadhaarView.setText(aadhaarNumber);
            this.orderIdView.setText(orderId);
            // Status is compared with the localized success, failed and pending strings; any other
            // value keeps the layout's default colour.
            if (status.equals(getResources().getString(R.string.success))) {
                this.statusView.setTextColor(getResources().getColor(R.color.green));
            } else if (status.equals(getResources().getString(R.string.failed))) {
                this.statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (status.equals(getResources().getString(R.string.pending))) {
                this.statusView.setTextColor(getResources().getColor(R.color.yellow));
            }
            // Each optional row is hidden when its value is empty or the literal text null; other
            // rows, such as commission and RRN, are not toggled here.
            if (aadhaarNumber.equals("") || aadhaarNumber.equals("null")) {
                this.aadhaarLayout.setVisibility(View.GONE);
            } else {
                this.aadhaarLayout.setVisibility(View.VISIBLE);
            }
            if (beneficiaryName.equals("") || beneficiaryName.equals("null")) {
                this.beneficiaryNameLayout.setVisibility(View.GONE);
            } else {
                this.beneficiaryNameLayout.setVisibility(View.VISIBLE);
            }
            if (ifscCode.equals("") || ifscCode.equals("null")) {
                this.ifscLayout.setVisibility(View.GONE);
            } else {
                this.ifscLayout.setVisibility(View.VISIBLE);
            }
            if (bank.equals("") || bank.equals("null")) {
                this.bankLayout.setVisibility(View.GONE);
            } else {
                this.bankLayout.setVisibility(View.VISIBLE);
            }
            if (accountNumber.equals("") || accountNumber.equals("null")) {
                this.accountNumberLayout.setVisibility(View.GONE);
            } else {
                this.accountNumberLayout.setVisibility(View.VISIBLE);
            }
            if (orderId.equals("") || orderId.equals("null")) {
                this.orderIdLayout.setVisibility(View.GONE);
            } else {
                this.orderIdLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the menu items whose ids onOptionsItemSelected checks.
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Takes the same path as the print menu item, for a click handler that receives a View.
     */
    public void onPrintClick(View view) {
        receiptAction = 3;
        checkPermissionAndSave();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1234, the one checkPermissionAndSave uses, is handled here.
        if (requestCode == 1234) {
            // grantResults follows the requested order, so index 0 is WRITE_EXTERNAL_STORAGE; an
            // empty array, which happens when the request is interrupted, counts as denied, and 0
            // equals PERMISSION_GRANTED.
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
            } else {
                saveReceiptPdf();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
