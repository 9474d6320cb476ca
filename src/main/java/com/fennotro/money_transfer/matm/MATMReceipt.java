/*
 * Shows a cash withdrawal or balance enquiry receipt filled from the launching intent's extras,
 * then turns that receipt into a one-page PDF that is opened, shared or printed. onCreate fills
 * the views. Each menu item and onPrintClick stores the wanted action in pendingAction, then goes
 * through checkStoragePermission, which exports at once or waits for onRequestPermissionsResult.
 * exportReceipt snapshots receiptLayout, draws it onto a PDF page as wide as the screen, and saves
 * the page under Documents/<app name> through MediaStore or a plain file. It then acts on
 * pendingAction. pendingAction is the only state carried across the permission round trip, so it
 * must be set before the check.
 */
package com.fennotro.money_transfer.matm;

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
import android.view.Gravity;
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
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import app.core.AppHelper;
import app.core.PrintHelper;

import permission.PermissionRequester;
import androidx.core.content.ContextCompat;

public class MATMReceipt extends AppCompatActivity {

    /**
     * Assigned in onCreate from the activity layout; exportReceipt reads receiptLayout for the
     * snapshot and transactionIdView for the file name.
     */
    public LinearLayout receiptLayout, amountLayout, balanceLayout, typeLayout, terminalIdLayout;
    public TextView serviceView, dateView, amountView, balanceView, bankView, cardNumberView, cardTypeView, statusView, bankRrnView, transactionIdView, transactionTypeView, typeView, terminalIdView, messageView;
    /**
     * Holds the latest snapshot; exportReceipt first stores the view-sized bitmap here, then
     * replaces it with the copy scaled to the page.
     */
    public Bitmap receiptBitmap;

    // 1 = open the PDF, 2 = share it, 3 = print it
    public int pendingAction = 0;

    /**
     * Needs receiptLayout to be laid out already: a zero width or height makes Bitmap.createBitmap
     * throw, and that call sits outside the try below. Menu and click handlers only run once the
     * screen is shown.
     */
    public final void exportReceipt() {
        // Rows hidden with GONE take no space, so the snapshot holds only the rows onCreate left
        // visible.
        Bitmap bitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        receiptLayout.draw(canvas);
        receiptBitmap = bitmap;

        try {
            WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // Keeps the receipt's aspect ratio at screen width; for example, a 500x1000 view on a
            // 1080-pixel-wide screen gives a 1080x2160 page.
            int height = (int) (width * ((double) receiptLayout.getHeight() / (double) receiptLayout.getWidth()));

            PdfDocument pdfDocument = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas pageCanvas = page.getCanvas();
            Paint paint = new Paint();
            pageCanvas.drawPaint(paint);
            // Scaling to exactly the page size lets the single drawBitmap at the origin cover the
            // whole page.
            receiptBitmap = Bitmap.createScaledBitmap(receiptBitmap, width, height, true);
            paint.setColor(Color.BLUE);
            pageCanvas.drawBitmap(receiptBitmap, 0, 0, paint);
            pdfDocument.finishPage(page);

            // The file name comes from the shown transaction ID, which onCreate only sets when
            // every required extra was present.
            String outputFileName = transactionIdView.getText().toString().trim();
            Uri pdfUri;
            OutputStream outputStream;
            // From Android 10 the PDF is inserted as a MediaStore row in Documents/<app name>.
            // requireNonNull turns a failed insert into an exception, which the catch below
            // handles, so nothing further runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, outputFileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                Uri pdfContent = MediaStore.Files.getContentUri("external");
                pdfUri = resolver.insert(pdfContent, contentValues);
                outputStream = resolver.openOutputStream(Objects.requireNonNull(pdfUri));
            } else {
                // Below Android 10 the code writes straight into the public Documents folder,
                // which needs the storage permission that checkStoragePermission requested. mkdirs
                // creates the app folder the first time.
                String pdfDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File file = new File(pdfDirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File filePath = new File(pdfDirPath, outputFileName + ".pdf");
                outputStream = new FileOutputStream(filePath);
                // A FileProvider content URI is used so that the viewer, share target or print
                // code can read the file; the authority string must match the provider the app
                // declares.
                pdfUri = FileProvider.getUriForFile(this, "com.sr_plus.fileprovider", filePath);
            }
            // The document is written and the stream closed before the URI goes to any other
            // component, so readers see the complete file.
            pdfDocument.writeTo(outputStream);
            Objects.requireNonNull(outputStream).close();
            pdfDocument.close();

            // Any value other than 1, 2 or 3, including the initial 0, only saves the file.
            if (pendingAction == 1) {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(pdfUri, "application/pdf");
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(pdfIntent);
                } catch (ActivityNotFoundException e) {
                    AppHelper.showToast(this, getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if (pendingAction == 2) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                // The read grant lets the chosen target open the content URI it receives in
                // EXTRA_STREAM.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else if (pendingAction == 3) {
                PrintHelper.printUri(MATMReceipt.this, pdfUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every export path goes through this method. From Android 10 on (MediaStore needs no
     * permission), or when the permission is granted, it exports straight away. Otherwise the
     * export continues from onRequestPermissionsResult with request code 1234.
     */
    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(MATMReceipt.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Asks for both write and read access with request code 1234, the code
                // onRequestPermissionsResult checks before exporting.
                PermissionRequester.requestPermissions(MATMReceipt.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                PermissionRequester.requestPermissions(MATMReceipt.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        } else {
            exportReceipt();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_matmreceipt);
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        serviceView = (TextView) findViewById(R.id.tvService);
        dateView = (TextView) findViewById(R.id.tvDate);
        amountLayout = findViewById(R.id.amountLayout);
        amountView = (TextView) findViewById(R.id.tvAmount);
        balanceView = (TextView) findViewById(R.id.tvAccountBalance);
        bankView = (TextView) findViewById(R.id.tvBank);
        cardNumberView = (TextView) findViewById(R.id.tvCardNumber);
        cardTypeView = (TextView) findViewById(R.id.tvCardType);
        balanceLayout = findViewById(R.id.balanceLayout);
        statusView = (TextView) findViewById(R.id.tvStatus);
        bankRrnView = (TextView) findViewById(R.id.tvBankRRN);
        transactionIdView = (TextView) findViewById(R.id.tvTransactionID);
        typeView = (TextView) findViewById(R.id.tvType);
        transactionTypeView = (TextView) findViewById(R.id.tvTransactionType);
        terminalIdView = (TextView) findViewById(R.id.tvTerminalID);
        messageView = (TextView) findViewById(R.id.tvMessage);
        receiptLayout = findViewById(R.id.linear_layout);
        typeLayout = findViewById(R.id.typeLayout);
        terminalIdLayout = findViewById(R.id.terminalIDLayout);

        // Shows the current time on a 12-hour clock with an AM/PM marker; a TransDate extra
        // replaces it.
        Format format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        dateView.setText(format.format(new Date()));

        Intent intent = getIntent();
        // All ten extras must be present; if any is missing, every view except the date keeps its
        // layout default.
        if (intent.hasExtra("SERVICE") && intent.hasExtra("status") && intent.hasExtra("message") && intent.hasExtra("TransAmount") && intent.hasExtra("BankRrn") && intent.hasExtra("TxnId") && intent.hasExtra("TransType") && intent.hasExtra("CardNumber") && intent.hasExtra("CardType") && intent.hasExtra("BankName")) {
            String service = intent.getStringExtra("SERVICE");
            Boolean responseStatus = intent.getBooleanExtra("status", false);
            String responseMessage = intent.getStringExtra("message");
            String transactionAmount = intent.getStringExtra("TransAmount");
            String bankRrn = intent.getStringExtra("BankRrn");
            String transactionId = intent.getStringExtra("TxnId");
            String transactionType = intent.getStringExtra("TransType");
            String cardNumber = intent.getStringExtra("CardNumber");
            String cardType = intent.getStringExtra("CardType");
            String bank = intent.getStringExtra("BankName");

            // Optional extras: an absent one hides its whole row with GONE, which also drops the
            // row from the exported PDF.
            if (intent.hasExtra("Type")) {
                String type = intent.getStringExtra("Type");
                typeView.setText(type);
            } else {
                typeLayout.setVisibility(View.GONE);
            }

            if (intent.hasExtra("TerminalId")) {
                String terminalId = intent.getStringExtra("TerminalId");
                terminalIdView.setText(terminalId);
            } else {
                terminalIdLayout.setVisibility(View.GONE);
            }

            if (intent.hasExtra("BalAmount")) {
                String accountBalance = intent.getStringExtra("BalAmount");
                balanceView.setText(accountBalance);
            } else {
                // With no balance row, the amount row is centred instead.
                balanceLayout.setVisibility(View.GONE);
                amountLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            if (intent.hasExtra("TransDate")) {
                String date = intent.getStringExtra("TransDate");
                dateView.setText(date);
            }

            // Only the service value "BE" gets the balance enquiry label, and it hides the amount
            // row. Every other value is labelled a cash withdrawal.
            if (service.equals("BE")) {
                amountLayout.setVisibility(View.GONE);
                balanceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                serviceView.setText(R.string.balance_enquiry);
            } else {
                serviceView.setText(R.string.cash_withdrawal);
            }
            amountView.setText(transactionAmount);
            bankView.setText(bank);
            cardNumberView.setText(cardNumber);
            cardTypeView.setText(cardType);
            // getBooleanExtra returns false when the status extra holds another type, so such
            // receipts show as failed.
            if (responseStatus) {
                statusView.setText(R.string.success);
                statusView.setTextColor(ContextCompat.getColor(MATMReceipt.this, R.color.green));
            } else {
                statusView.setText(R.string.failed);
                statusView.setTextColor(ContextCompat.getColor(MATMReceipt.this, android.R.color.holo_red_dark));
            }
            bankRrnView.setText(bankRrn);
            transactionIdView.setText(transactionId);
            transactionTypeView.setText(transactionType);
            messageView.setText(responseMessage);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miDownloadReceipt) {
            // pendingAction is set before the check because exportReceipt may only run later,
            // after the permission dialog.
            pendingAction = 1;
            checkStoragePermission();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            pendingAction = 2;
            checkStoragePermission();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            pendingAction = 3;
            checkStoragePermission();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Adds the download, share and print items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onPrintClick(View v) {
        // Same path as the print menu item.
        pendingAction = 3;
        checkStoragePermission();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1234) {
            // grantResults[0] belongs to WRITE_EXTERNAL_STORAGE, the first permission requested.
            // The array is empty when the request is interrupted, so the length check prevents an
            // index error.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportReceipt();
            } else {
                AppHelper.showToast(MATMReceipt.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes the action bar's Up arrow act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
