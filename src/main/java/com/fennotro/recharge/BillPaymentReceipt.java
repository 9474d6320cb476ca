/*
 * Shows a finished bill-payment transaction as a receipt and turns that receipt into a PDF that is
 * then viewed, shared or printed. onCreate fills the views from a serialized Transaction extra. A
 * menu item or the print button stores the wanted action in pendingAction and then calls
 * checkPermissionAndGenerate. That method either asks for storage permission, with the answer
 * coming back through onRequestPermissionsResult, or goes straight to generateAndSaveReceipt,
 * which renders receiptLayout to a bitmap, writes a one-page PDF and dispatches on pendingAction.
 * Because the permission reply arrives later, pendingAction must be set before the check so that
 * generation knows what to do.
 */
package com.fennotro.recharge;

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

import com.fennotro.data.Transaction;
import com.sr_plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

import androidx.core.content.ContextCompat;
import app.core.AppHelper;
import app.core.PrintHelper;
import core.ToastType;
import app.core.TransactionStatus;
import permission.PermissionRequester;

/**
 * The public view fields are bound once in onCreate and read again by generateAndSaveReceipt,
 * which captures receiptLayout and builds the file name from the consumer number and transaction
 * id texts.
 */
public class BillPaymentReceipt extends AppCompatActivity {

    public TextView billAmountView, consumerNameView, amountView, dateView, operatorNameView, consumerNumberView, serviceView, statusView, transactionIdView, operatorReferenceView, messageView;
    public ImageView operatorImageView;
    public LinearLayout receiptLayout, consumerNameLayout, serviceChargesLayout;

    /**
     * Holds the rendered receipt; generateAndSaveReceipt first sets it to the full-size capture
     * and then replaces it with the copy scaled to the PDF page.
     */
    public Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_receipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountView = findViewById(R.id.tvAmount);
        dateView = findViewById(R.id.tvDate);
        operatorImageView = findViewById(R.id.ivOperatorImage);
        operatorNameView = findViewById(R.id.tvOperatorName);
        consumerNumberView = findViewById(R.id.tvConsumerNumber);
        serviceView = findViewById(R.id.tvService);
        statusView = findViewById(R.id.tvStatus);
        transactionIdView = findViewById(R.id.tvTransactionID);
        operatorReferenceView = findViewById(R.id.tvOperatorReference);
        messageView = findViewById(R.id.tvMessage);
        receiptLayout = findViewById(R.id.linear_layout);
        consumerNameView = findViewById(R.id.tvConsumerName);
        consumerNameLayout = findViewById(R.id.consumerNameLayout);
        serviceChargesLayout = findViewById(R.id.serviceChargesLayout);
        billAmountView = findViewById(R.id.tvBillAmount);

        TextView serviceChargesView = findViewById(R.id.tvServiceCharges);
        // The service charges row is hidden for every receipt shown by this screen.
        serviceChargesLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without the Transaction extra the views keep their layout defaults.
        if (intent.hasExtra("Transaction")) {
            // The extra must have been put as a Serializable Transaction, otherwise this cast
            // throws ClassCastException.
            Transaction t = (Transaction) intent.getSerializableExtra("Transaction");
            dateView.setText(t.getTransactionDateTime());
            AppHelper.loadBannerImage(this, operatorImageView, t.getOperatorImage());
            operatorNameView.setText(t.getOperator());
            consumerNumberView.setText(t.getNumber());
            serviceView.setText(t.getServiceType());

            transactionIdView.setText(t.getTransactionID());
            operatorReferenceView.setText(t.getOperatorReference());
            messageView.setText(t.getError());
            consumerNameView.setText(t.getConsumerName());
            // Bill amount and paid amount both show t.getAmount(), so the two rows always match.
            billAmountView.setText(t.getAmount());

            amountView.setText(t.getAmount());

            // The status string is compared in turn with the enum constant names to pick color and
            // label; a status matching none of the five leaves statusView as the layout defines
            // it.
            if (t.getStatus().equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (t.getStatus().equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (t.getStatus().equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (t.getStatus().equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (t.getStatus().equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // An empty consumer name hides its whole row rather than showing a blank value.
            if (t.getConsumerName().equals("")) {
                consumerNameLayout.setVisibility(View.GONE);
            }
        }

    }

    public void generateAndSaveReceipt() {

        // Generate and save bitmap
        bitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        receiptLayout.draw(bitmapCanvas);

        try {
            WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            // Page width is the screen width and height keeps the receipt's aspect ratio: a
            // 540x1200 layout on a 1080-pixel-wide screen gives 1080 * (1200 / 540) = 2400, a
            // 1080x2400 page. The double cast keeps the ratio from truncating to an integer.
            int mPageHeight = (int) (mDisplayMetrics.widthPixels * ((double) receiptLayout.getHeight() / receiptLayout.getWidth()));
            int mPageWidth = mDisplayMetrics.widthPixels;

            // Convert the bitmap image into PDF
            PdfDocument document = new PdfDocument();
            // One page, numbered 1, sized with the values computed above, which PdfDocument treats
            // as PostScript points.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(mPageWidth, mPageHeight, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            canvas.drawPaint(paint);

            // Scaling the capture to exactly the page size makes drawing it at 0,0 fill the page.
            bitmap = Bitmap.createScaledBitmap(bitmap, mPageWidth, mPageHeight, true);
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            document.finishPage(page);

            // The name comes from the displayed texts, so consumer number 12345 and transaction id
            // T9 give "12345 (T9)", saved as "12345 (T9).pdf".
            String fileName = consumerNumberView.getText().toString().trim() + " (" + transactionIdView.getText().toString().trim() + ")";
            OutputStream fos;
            Uri uri;
            // From Android Q the file goes through MediaStore into Documents/<app name>/ and the
            // returned content Uri serves for both writing and handing on; a null insert result
            // makes requireNonNull throw, which ends in the catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Before Q the file is written straight under the public Documents directory,
                // which is why checkPermissionAndGenerate asks for storage permission only on
                // those versions.
                String fp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File folder = new File(fp);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File filePath = new File(fp, fileName + ".pdf");
                fos = new FileOutputStream(filePath);
                // Other apps need a content Uri rather than a file path; the authority string must
                // match a FileProvider declared for the app, or getUriForFile throws.
                uri = FileProvider.getUriForFile(BillPaymentReceipt.this, "com.sr_plus.fileprovider", filePath);
            }

            // The PDF is fully written and both the stream and the document closed before any
            // viewer, share target or printer receives the Uri.
            document.writeTo(fos);
            Objects.requireNonNull(fos).close();
            document.close();

            // 1 opens a viewer, 2 a share chooser and 3 printing; any other value, such as the
            // initial 0, just leaves the saved file.
            switch (pendingAction) {
                case 1:
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(uri, "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // Thrown when no installed app handles PDFs; the user gets a toast instead
                        // of a crash.
                        startActivity(pdfIntent);
                    } catch (ActivityNotFoundException e) {
                        Integer toastType = ToastType.INFO;
                        AppHelper.showToast(this, getResources().getString(R.string.no_application_available_to_view_pdf));
                    }
                    break;
                case 2:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read grant lets the receiving app open the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Share using"));
                    break;
                case 3:
                    PrintHelper.printUri(this, uri);
                    break;
            }

        } catch (Exception e) {
            // Any failure while writing or launching is only logged; the user sees no message.
            e.printStackTrace();
        }
    }

    public void checkPermissionAndGenerate() {
        // Below Android Q only the write permission is checked; from Q onward, or once it is
        // granted, the receipt is generated at once, otherwise the result arrives in
        // onRequestPermissionsResult with code 1234.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int requestMode = PermissionRequester.mode;
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Both storage permissions go out in one request under code 1234, the code
            // onRequestPermissionsResult filters on.
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (showRationale) {
                PermissionRequester.requestPermissions(this, permissions, 1234);
            } else {
                PermissionRequester.requestPermissions(this, permissions, 1234);
            }
        } else {
            generateAndSaveReceipt();
        }
    }

    // 1 = view, 2 = share, 3 = print
    public int pendingAction = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1234) {
            // Only the first result decides, which is WRITE_EXTERNAL_STORAGE given the order of
            // the array in checkPermissionAndGenerate; the READ_EXTERNAL_STORAGE answer is not
            // consulted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generateAndSaveReceipt();
            } else {
                Integer toastType = ToastType.ERROR;
                AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item records its action first because generation may happen later, once the
        // permission dialog returns.
        if (item.getItemId() == R.id.miDownloadReceipt) {
            pendingAction = 1;
            checkPermissionAndGenerate();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            pendingAction = 2;
            checkPermissionAndGenerate();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            pendingAction = 3;
            checkPermissionAndGenerate();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the menu whose item ids onOptionsItemSelected checks.
        menuInflater.inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button and leaves the receipt.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Click handler for a view, doing the same as the print menu item.
     */
    public void onPrintClick(View view) {
        this.pendingAction = 3;
        this.checkPermissionAndGenerate();
    }
}
