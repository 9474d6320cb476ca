/*
 * Shows a money-transfer receipt built from Intent extras and exports it as a one-page PDF that
 * can be opened, shared or printed. onCreate fills the text views and hides the bank, IFSC and
 * beneficiary-code rows when their value is blank or "null". It computes the total as the success
 * amount plus the fee, or the requested amount plus the fee when the success amount is not
 * positive, and colours the status. The menu items and the print button store the wanted action in
 * pendingAction, then call exportWithPermission. That method either asks for storage permission on
 * pre-Q devices, with onRequestPermissionsResult resuming the export, or calls exportPdf straight
 * away. exportPdf renders contentLayout, writes the PDF through MediaStore or a
 * FileProvider-backed file, and then performs the stored action.
 */
package com.fennotro.money_transfer.dmt;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.sr_plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import app.core.AppHelper;
import app.core.PrintHelper;
import permission.PermissionRequester;
import androidx.core.content.ContextCompat;

/**
 * Fields are public and shared across onCreate, exportPdf and the permission callback;
 * pendingAction carries the user's choice across the permission round trip.
 */
public class DMTReceipt extends AppCompatActivity {

    public TextView beneficiaryCode, beneficiaryName, accountNumber, bank, ifscCode, mode, amount, referenceNumber, requestID, message, successAmount, totalAmount, ccf, date, failedAmount, status, ccfL, referenceNoL;
    public LinearLayout contentLayout, beneCodeLayout, bankLayout, ifscLayout, failedLayout;
    public ImageView statusImage;

    /**
     * Holds the rendered receipt; exportPdf replaces it with the screen-width scaled copy before
     * drawing it on the page.
     */
    public Bitmap receiptBitmap;

    // 1 = open, 2 = share, 3 = print the generated PDF
    public int pendingAction = 0;

    // Renders the receipt layout into a bitmap and saves it as a single-page PDF
    public final void exportPdf() {
        // contentLayout must already be laid out: createBitmap rejects a zero width or height, and
        // this call sits outside the try.
        receiptBitmap = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(receiptBitmap);
        contentLayout.draw(c);
        try {
            int width, height;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // The page width is the screen width in pixels and the height keeps the layout's
            // aspect ratio, e.g. an 800×1200 layout on a 1080-pixel-wide screen gives ratio 1.5
            // and a 1080×1620 page.
            width = displaymetrics.widthPixels;
            double ratio = (double) contentLayout.getHeight() / (double) contentLayout.getWidth();
            height = (int) (ratio * width);

            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();
            // Fills the page with the default Paint; the scaled bitmap drawn next covers the same
            // full area from the origin.
            canvas.drawPaint(new Paint());
            receiptBitmap = Bitmap.createScaledBitmap(receiptBitmap, width, height, true);

            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(receiptBitmap, 0, 0, paint);
            document.finishPage(page);

            // The name takes the form "requestID (beneficiary name)", both trimmed; on the legacy
            // path a FileOutputStream overwrites any existing file with that name.
            String fileNameWithoutExtension = requestID.getText().toString().trim() + " (" + beneficiaryName.getText().toString().trim() + ")";

            Uri uri;
            OutputStream outputStream;
            // From Android Q on, a MediaStore row is inserted under Documents/<app name>/ and
            // written through the resolver, which needs no storage permission; requireNonNull
            // turns a failed insert into an exception that the catch below handles.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameWithoutExtension + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                Uri pdfUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                Objects.requireNonNull(pdfUri);
                uri = pdfUri;
                outputStream = resolver.openOutputStream(pdfUri);
            } else {
                // Before Q, the file is written directly into the public Documents folder, which
                // is why exportWithPermission requests storage permission first. getUriForFile
                // produces a content URI that other apps can read, and it throws if the authority
                // is not configured, ending in the catch.
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File dir = new File(filePath);
                if (!dir.exists())
                    dir.mkdirs();

                File pdfFile = new File(filePath, fileNameWithoutExtension + ".pdf");
                outputStream = new FileOutputStream(pdfFile);
                uri = FileProvider.getUriForFile(this, "com.sr_plus.fileprovider", pdfFile);
            }
            // The PDF is fully written and the stream closed before any other app is handed the
            // URI.
            document.writeTo(outputStream);

            Objects.requireNonNull(outputStream);

            outputStream.close();
            document.close();
            // Which follow-up runs depends on pendingAction; a value other than 1, 2 or 3 saves
            // the file and does nothing more.
            if (pendingAction == 1) {
                Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
                pdfOpenIntent.setDataAndType(uri, "application/pdf");
                pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(pdfOpenIntent);
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app can view a PDF.
                    AppHelper.showToast(DMTReceipt.this, getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if (pendingAction == 2) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The receiving app gets temporary read access to the URI, which it needs to open
                // the MediaStore or FileProvider content.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else if (pendingAction == 3) {
                // Hands the saved PDF's URI to PrintHelper.
                PrintHelper.printUri(this, uri);
            }
        } catch (Exception e) {
            // Any failure while building, writing or dispatching the PDF is only logged, and the
            // user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Exports at once on Q and later, or when permission is already granted; otherwise exportPdf
     * runs later from onRequestPermissionsResult under request code 1234.
     */
    public final void exportWithPermission() {
        // The permission is checked only on Android versions that write directly to public
        // storage; MediaStore needs none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(DMTReceipt.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asks for read and write together; request code 1234 must match the case in
            // onRequestPermissionsResult.
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // The same request is made whether or not a rationale should be shown
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                PermissionRequester.requestPermissions(DMTReceipt.this, perms, 1234);
            else
                PermissionRequester.requestPermissions(DMTReceipt.this, perms, 1234);
        } else
            exportPdf();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miDownloadReceipt) {
            // pendingAction is set before exporting because exportPdf reads it only after the file
            // is written, possibly after a permission dialog.
            pendingAction = 1;
            exportWithPermission();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            pendingAction = 2;
            exportWithPermission();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            pendingAction = 3;
            exportWithPermission();
        }
        // After handling one of the three items, the call still goes on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_receipt);
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryCode = findViewById(R.id.tvBeneficiaryCode);
        beneficiaryName = findViewById(R.id.tvBeneficiaryName);
        accountNumber = findViewById(R.id.tvAccountNumber);
        bank = findViewById(R.id.tvBank);
        ifscCode = findViewById(R.id.tvIFSCCode);
        mode = findViewById(R.id.tvMode);
        amount = findViewById(R.id.tvAmount);
        referenceNumber = findViewById(R.id.tvReferenceNumber);
        TextView transactionID = findViewById(R.id.tvTransactionID);
        requestID = findViewById(R.id.tvRequestID);
        message = findViewById(R.id.tvMessage);
        successAmount = findViewById(R.id.tvSuccessAmount);
        failedAmount = findViewById(R.id.tvFailedAmount);
        contentLayout = findViewById(R.id.linear_layout);
        totalAmount = findViewById(R.id.tvTotalAmount);
        date = findViewById(R.id.tvDate);
        ccf = findViewById(R.id.tvCCF);
        failedLayout = findViewById(R.id.failed_layout);
        ccfL = findViewById(R.id.tvCCFLabel);
        referenceNoL = findViewById(R.id.tvReferenceNoLabel);
        LinearLayout ccfLayout = findViewById(R.id.ccfLayout);
        LinearLayout successLayout = findViewById(R.id.success_layout);
        status = findViewById(R.id.tvStatus);
        beneCodeLayout = findViewById(R.id.beneCodeLayout);
        bankLayout = findViewById(R.id.bankLayout);
        ifscLayout = findViewById(R.id.ifscLayout);
        statusImage = findViewById(R.id.ivStatus);

        // These defaults apply before the extras are read: the status icon is hidden, the fee and
        // reference labels are set, and the failed-amount row is hidden.
        statusImage.setVisibility(View.GONE);
        ccfL.setText(R.string.customer_fee);
        failedLayout.setVisibility(View.GONE);
        referenceNoL.setText(R.string.bank_reference_number);

        SimpleDateFormat statusDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        // The date shows the current time unless a TransactionDate extra replaces it further down.
        date.setText(statusDateFormat.format(new Date()));

        Intent in = getIntent();
        // All fourteen extras must be present; if any is missing, none are shown and the screen
        // keeps only the defaults and the current time, whereas TransactionDate is optional.
        if (in.hasExtra("BeneficiaryCode") && in.hasExtra("BeneficiaryName") &&
                in.hasExtra("AccountNumber") && in.hasExtra("Bank") &&
                in.hasExtra("IFSCode") && in.hasExtra("Mode") && in.hasExtra("Amount") &&
                in.hasExtra("ReferenceNumber") && in.hasExtra("RequestID") && in.hasExtra("CCF") &&
                in.hasExtra("Message") && in.hasExtra("SuccessAmount") && in.hasExtra("FailedAmount") && in.hasExtra("Status")) {

            String beneficiaryCode_ = in.getStringExtra("BeneficiaryCode");
            String beneficiaryName_ = in.getStringExtra("BeneficiaryName");
            String accountNumber_ = in.getStringExtra("AccountNumber");
            String bank_ = in.getStringExtra("Bank");
            String ifscCode_ = in.getStringExtra("IFSCode");
            String mode_ = in.getStringExtra("Mode");
            String amount_ = in.getStringExtra("Amount");
            String referenceNumber_ = in.getStringExtra("ReferenceNumber");
            String requestID_ = in.getStringExtra("RequestID");
            String message_ = in.getStringExtra("Message");
            String successAmount_ = in.getStringExtra("SuccessAmount");
            String failedAmount_ = in.getStringExtra("FailedAmount");
            String ccf_ = in.getStringExtra("CCF");
            String status_ = in.getStringExtra("Status");

            // An empty value or the literal string "null" hides the whole row instead of showing
            // blank text; the same rule applies to bank and IFSC.
            if (beneficiaryCode_.equals("") || beneficiaryCode_.equals("null")) {
                beneCodeLayout.setVisibility(View.GONE);
            } else
                beneficiaryCode.setText(beneficiaryCode_);

            beneficiaryName.setText(beneficiaryName_);
            accountNumber.setText(accountNumber_);

            if (bank_.equals("") || bank_.equals("null")) {
                bankLayout.setVisibility(View.GONE);
            } else
                bank.setText(bank_);

            if (ifscCode_.equals("") || ifscCode_.equals("null")) {
                ifscLayout.setVisibility(View.GONE);
            } else
                ifscCode.setText(ifscCode_);

            mode.setText(mode_);
            this.amount.setText(amount_);
            referenceNumber.setText(referenceNumber_);
            requestID.setText(requestID_);
            message.setText(message_);
            successAmount.setText(successAmount_);
            failedAmount.setText(failedAmount_);
            this.status.setText(status_);

            // Each of the three amounts is parsed separately, and a null or non-numeric string
            // counts as zero.
            BigDecimal successAmt;
            try {
                successAmt = new BigDecimal(successAmount_);
            } catch (Exception e) {
                successAmt = BigDecimal.ZERO;
            }
            BigDecimal ccfAmt;
            try {
                ccfAmt = new BigDecimal(ccf_);
            } catch (Exception e) {
                ccfAmt = BigDecimal.ZERO;
            }
            BigDecimal amountD;
            try {
                amountD = new BigDecimal(amount_);
            } catch (Exception e) {
                amountD = BigDecimal.ZERO;
            }

            // compareTo returning 1 means strictly positive. For example, success "1000" and fee
            // "5.50" give 1005.50, shown as "1005.5"; success "0", amount "500" and fee "10.00"
            // give 510.00, shown as "510" because toPlainString avoids the 5.1E+2 form that
            // stripTrailingZeros would otherwise print.
            if (successAmt.compareTo(BigDecimal.ZERO) == 1) {
                BigDecimal total = successAmt.add(ccfAmt);
                this.totalAmount.setText(total.stripTrailingZeros().toPlainString());
            } else {
                BigDecimal total = amountD.add(ccfAmt);
                this.totalAmount.setText(total.stripTrailingZeros().toPlainString());
            }
            ccf.setText(ccfAmt.stripTrailingZeros().toPlainString());

            // When present, the server-supplied transaction date replaces the current time shown
            // earlier.
            if (in.hasExtra("TransactionDate")) {
                String reportDate = in.getStringExtra("TransactionDate");
                date.setText(reportDate);
            }

            // The status is compared against localized string resources, so it must match their
            // text exactly; an unmatched status keeps the layout's default colour and icon.
            if (status_.equals(getResources().getString(R.string.success))) {
                this.status.setTextColor(getResources().getColor(R.color.green));
                statusImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                statusImage.setColorFilter(getResources().getColor(R.color.green));
            } else if (status_.equals(getResources().getString(R.string.failed))) {
                this.status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusImage.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                statusImage.setColorFilter(getResources().getColor(android.R.color.holo_red_dark));
            } else if (status_.equals(getResources().getString(R.string.pending))) {
                this.status.setTextColor(getResources().getColor(R.color.yellow));
                statusImage.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                statusImage.setColorFilter(getResources().getColor(R.color.yellow));
            } else if (status_.equals(getResources().getString(R.string.refund))) {
                this.status.setTextColor(getResources().getColor(R.color.blue));
                statusImage.setImageResource(R.drawable.ic_refund);
                statusImage.setColorFilter(getResources().getColor(R.color.blue));
            } else if (status_.equals(getResources().getString(R.string.request))) {
                // A request status reuses the clock icon but tints it gray.
                this.status.setTextColor(getResources().getColor(R.color.gray));
                statusImage.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                statusImage.setColorFilter(getResources().getColor(R.color.gray));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies the download, share and print items handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onPrintClick(View view) {
        // Same path as the print menu item, for a button in the layout.
        pendingAction = 3;
        exportWithPermission();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result is checked, which is write access because it comes first
                // in the requested array; pendingAction still holds the action chosen before the
                // dialog.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    exportPdf();
                } else {
                    AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }
}
