/*
 * Shows an AEPS mini statement, a balance and dated transactions received as intent extras, and
 * can export a report copy of it as a one-page PDF. onCreate fills both the on-screen list through
 * MiniStatementAdapter and the rows of reportView. The save, share and print handlers record their
 * choice in pendingAction and then call requestStoragePermission. That method either calls
 * generatePdf at once or asks for permission, and onRequestPermissionsResult calls generatePdf
 * once permission is granted. generatePdf then reads pendingAction to decide whether to open,
 * share or print the saved file. onCashWithdrawalClick sends the stored bank, Aadhaar number and
 * mobile number on to one of two AEPS flows.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;
import com.sr_plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import app.core.AppHelper;
import app.core.PrintHelper;
import app.core.ViewUtils;

import androidx.core.content.ContextCompat;
import app.types.AEPSServiceType;
import permission.PermissionRequester;

public class ViewStatement extends AppCompatActivity {

    /**
     * balanceText shows the balance with the rupee string in front, while pdfBalanceText shows the
     * raw balance inside the report.
     */
    public TextView balanceText, accountNumberText, pdfBalanceText;
    public RelativeLayout emptyView;
    public ListView miniStatementList;
    public Button savePdfButton, sharePdfButton, cashWithdrawalButton;
    public LinearLayout miniStatementLayout, reportView, accountNumberLayout;
    /**
     * onCreate sets at most one of these two banks. Which one is set decides the flow that
     * onCashWithdrawalClick opens.
     */
    public InstantPayBank instantPayBank = null;
    public TeldevikAEPSBank teldevikBank = null;
    public String aadhaarNumber = "", mobileNumber = "";
    // 1 = open PDF, 2 = share PDF, 3 = print
    public int pendingAction = 0;
    /**
     * Set by generatePdf. It first holds the captured report image and then the version scaled to
     * the page.
     */
    public Bitmap reportBitmap;

    /**
     * Each row shows one date, with all of that date's transactions stacked beneath it.
     */
    public final class MiniStatementAdapter extends ArrayAdapter<MiniStatement> {
        public Context context;
        public int layoutResID;
        public ArrayList<MiniStatement> statements;

        public MiniStatementAdapter(Context context, ArrayList<MiniStatement> objects) {
            super(context, R.layout.mini_statement_view, objects);
            this.context = context;
            this.layoutResID = R.layout.mini_statement_view;
            this.statements = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);
            // The detail views below are added to this freshly inflated row. If the recycled view
            // were reused instead, earlier transactions would pile up in the same row.
            convertView = inflater.inflate(layoutResID, null);
            TextView tvDate = convertView.findViewById(R.id.tvDate);
            LinearLayout detailsLayout = convertView.findViewById(R.id.detailsLayout);
            MiniStatement statement = statements.get(position);
            String date = "";
            try {
                // For example "05/03" is parsed as 5 March, with the year left at the 1970
                // default, and shown as "05 Mar" in the device locale. If parsing fails, date
                // stays empty and the date label is blank.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
                Date parsedDate = sdf.parse(statement.getDate());

                sdf = new SimpleDateFormat("dd MMM");
                date = sdf.format(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvDate.setText(date);

            ArrayList<MiniStatementDetails> detailsList = statement.getDetailsList();
            for (int i = 0; i < detailsList.size(); i++) {
                MiniStatementDetails details = detailsList.get(i);
                LayoutInflater detailsInflater = LayoutInflater.from(context);
                View detailsView = detailsInflater.inflate(R.layout.mini_statement_details_view, null);
                TextView tvAmount = detailsView.findViewById(R.id.tvAmount);
                TextView tvNarration = detailsView.findViewById(R.id.tvNarration);

                // For example an amount of "500.00" with type "CR" shows as the rupee string, then
                // "500.00 CR".
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + details.getAmount() + " " + details.getTxnType());
                tvNarration.setText(details.getNarration());

                int textColor;
                // Only the exact text "CR" is shown in green. Any other type, including "DR" or a
                // lowercase "cr", is shown in red.
                if (details.getTxnType().equals("CR")) {
                    textColor = ContextCompat.getColor(context, R.color.green);
                } else {
                    textColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                }
                tvAmount.setTextColor(textColor);

                detailsLayout.addView(detailsView);
            }

            return convertView;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_statement);

        getSupportActionBar().setTitle(R.string.mini_statement);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceText = findViewById(R.id.tvAccountBalance);
        emptyView = findViewById(R.id.emptyView);
        miniStatementList = findViewById(R.id.listView);
        savePdfButton = findViewById(R.id.btnSavePDF);
        cashWithdrawalButton = findViewById(R.id.btnCashWithdrawal);
        sharePdfButton = findViewById(R.id.btnSharePDF);
        accountNumberLayout = findViewById(R.id.accountNumberLayout);
        // The cash withdrawal button is hidden whatever extras arrive.
        cashWithdrawalButton.setVisibility(View.GONE);
        accountNumberText = findViewById(R.id.tvPDFAccountNumber);
        pdfBalanceText = findViewById(R.id.tvPDFAccountBalance);
        miniStatementLayout = findViewById(R.id.miniStatementLayout);
        LinearLayout pdfLayout = findViewById(R.id.pdfLayout);
        reportView = findViewById(R.id.reportView);

        Intent intent = getIntent();
        // All four extras are needed. If any one is missing, the list, the balance and the report
        // stay empty, and the Aadhaar and mobile numbers stay "".
        if (intent.hasExtra("balance") && intent.hasExtra("mini_statement")
                && intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {

            balanceText.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("balance"));
            // The loop further down calls size() on this list, so the extra must hold an actual
            // ArrayList of MiniStatement.
            ArrayList<MiniStatement> statements = (ArrayList<MiniStatement>) intent.getSerializableExtra("mini_statement");
            MiniStatementAdapter miniStatementAdapter = new MiniStatementAdapter(ViewStatement.this, statements);
            miniStatementList.setAdapter(miniStatementAdapter);
            miniStatementList.setEmptyView(emptyView);

            // If both extras were present the InstantPay bank would win and the Teldevik bank
            // would be ignored.
            if (intent.hasExtra("instant_pay_bank")) {
                instantPayBank = (InstantPayBank) intent.getSerializableExtra("instant_pay_bank");
            } else if (intent.hasExtra("teldevik_bank")) {
                teldevikBank = (TeldevikAEPSBank) intent.getSerializableExtra("teldevik_bank");
            }

            // The account number appears only in the report layout, and its row is hidden when the
            // extra is absent.
            if (intent.hasExtra("account_no")) {
                accountNumberLayout.setVisibility(View.VISIBLE);
                accountNumberText.setText(intent.getStringExtra("account_no"));
            } else {
                accountNumberLayout.setVisibility(View.GONE);
            }

            pdfBalanceText.setText(intent.getStringExtra("balance"));
            aadhaarNumber = intent.getStringExtra("aadhaar_number");
            mobileNumber = intent.getStringExtra("mobile_number");

            // Build the printable report rows used for the PDF
            for (int i = 0; i < statements.size(); i++) {
                MiniStatement statement = statements.get(i);
                String date = statement.getDate();
                ArrayList<MiniStatementDetails> detailsList = statement.getDetailsList();

                for (int j = 0; j < detailsList.size(); j++) {
                    MiniStatementDetails details = detailsList.get(j);
                    String txnType = details.getTxnType();
                    String amount = details.getAmount();
                    String narration = details.getNarration();

                    LayoutInflater inflater = LayoutInflater.from(ViewStatement.this);
                    // Each transaction becomes its own flat row with its own date in the report.
                    // The on-screen list, by contrast, groups transactions under one date per row.
                    View convertView = inflater.inflate(R.layout.mini_statement_report_view, null);
                    TextView tvAmount = convertView.findViewById(R.id.tvAmount);
                    TextView tvDate = convertView.findViewById(R.id.tvDate);
                    TextView tvNarration = convertView.findViewById(R.id.tvNarration);

                    String dateToDisplay = "";
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
                        Date parsedDate = sdf.parse(date);
                        sdf = new SimpleDateFormat("dd MMM");
                        dateToDisplay = sdf.format(parsedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    tvDate.setText(dateToDisplay);
                    tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount + " " + txnType);
                    tvNarration.setText(narration);

                    int textColor;
                    if (details.getTxnType().equals("CR")) {
                        textColor = ContextCompat.getColor(ViewStatement.this, R.color.green);
                    } else {
                        textColor = ContextCompat.getColor(ViewStatement.this, android.R.color.holo_red_dark);
                    }
                    tvAmount.setTextColor(textColor);

                    miniStatementLayout.addView(convertView);
                }
            }
        }

        // The style is applied even when the extras were missing.
        ViewUtils.applyStyle(savePdfButton, sharePdfButton, cashWithdrawalButton);
    }

    /**
     * A Teldevik bank sends the user to the Teldevik flow. Otherwise the InstantPay flow opens,
     * with no bank extra when none was received.
     */
    public void onCashWithdrawalClick(View view) {
        Intent intent;
        if (teldevikBank != null) {
            intent = new Intent(ViewStatement.this, TeldevikAEPSActivity.class);
            intent.putExtra("teldevik_bank", teldevikBank);
        } else {
            intent = new Intent(ViewStatement.this, AEPSActivity.class);
            if (instantPayBank != null) {
                intent.putExtra("instant_pay_bank", instantPayBank);
            }
        }
        // The target flow is always told to run the cash withdrawal service, along with the
        // identity values received in onCreate.
        intent.putExtra("AEPSService", AEPSServiceType.CASH_WITHDRAWAL);
        intent.putExtra("aadhaar_number", aadhaarNumber);
        intent.putExtra("mobile_number", mobileNumber);
        startActivity(intent);
    }

    // Renders the report view into a single-page PDF, saves it, then opens, shares or prints it
    public final void generatePdf() {
        LinearLayout view = reportView;
        // reportView must already be laid out, because its current width and height set the size
        // of the captured image.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        reportBitmap = bitmap;
        try {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;
            // The page keeps the report's aspect ratio at the screen's width. For example, a
            // 1080-pixel-wide screen and a 540×1200 report give a height of 1080 × 1200 / 540 =
            // 2400.
            int deviceHeight = (int) (deviceWidth * ((double) reportView.getHeight() / reportView.getWidth()));

            PdfDocument document = new PdfDocument();
            // One page is created whose size is taken directly from these pixel values.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(deviceWidth, deviceHeight, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            canvas.drawPaint(paint);

            // The capture is scaled to exactly the page size, so drawing it at 0,0 fills the whole
            // page.
            reportBitmap = Bitmap.createScaledBitmap(reportBitmap, deviceWidth, deviceHeight, true);
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(reportBitmap, 0, 0, paint);
            document.finishPage(page);

            // The file name is the mini_statement string plus today's day-month-year. Before
            // Android Q, FileOutputStream therefore overwrites an earlier export made on the same
            // day.
            String pdfFileName = getResources().getString(R.string.mini_statement) + " " + new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            Uri uri;
            OutputStream os;
            // From Android Q on, the PDF is inserted through MediaStore under Documents/<app
            // name>/, so no storage permission is needed. If insert returns null, requireNonNull
            // throws and the catch below handles it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, pdfFileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                os = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Before Android Q, the file is written straight to the public Documents folder,
                // which needs the write permission granted through requestStoragePermission. The
                // FileProvider authority must match a provider declared in the app's manifest.
                String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File folder = new File(directory);
                if(!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(directory, pdfFileName + ".pdf");
                os = new FileOutputStream(file);
                uri = FileProvider.getUriForFile(this, "com.sr_plus.fileprovider", file);
            }
            // The document must be written out before the stream and the document are closed.
            document.writeTo(os);
            Objects.requireNonNull(os).close();
            document.close();

            // A pendingAction of 0 leaves the PDF saved with no further action.
            if (pendingAction == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException ex){
                    // When no app can open PDFs, the user sees the exception message as a toast.
                    AppHelper.showToast(this, ex.getMessage());
                }
            } else if(pendingAction == 2) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The read-URI flag lets the chosen receiving app open the content URI.
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else if(pendingAction == 3) {
                PrintHelper.printUri(this, uri);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSavePDFClick(View view) {
        // Save sets action 1, which opens the saved PDF once it has been written.
        pendingAction = 1;
        requestStoragePermission();
    }

    public void onSharePDFClick(View view) {
        pendingAction = 2;
        requestStoragePermission();
    }

    /**
     * Print follows the same permission path as save and share, with action 3.
     */
    public void onPrintClick(View view) { pendingAction = 3; requestStoragePermission(); }

    /**
     * generatePdf runs immediately on Android Q and later, or before Q when the permission is
     * already held. Otherwise the answer arrives in onRequestPermissionsResult under request code
     * 1234.
     */
    public final void requestStoragePermission() {
        // The request is the same whether or not a rationale should be shown, and from Android Q
        // on the MediaStore path needs no permission, so generation starts directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        } else {
            generatePdf();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1234:
                // Only the first result, write storage, is checked. pendingAction still holds the
                // choice made before the request, so generatePdf carries out that choice.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generatePdf();
                } else {
                    AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like the system back action.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
