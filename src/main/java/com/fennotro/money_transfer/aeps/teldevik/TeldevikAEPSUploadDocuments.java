/*
 * Activity that collects document images (PAN, Aadhaar front and back, passbook) for a beneficiary
 * and sends them in one multipart upload. The radio group picks PAN or Aadhaar mode. Each
 * choose-file button records its slot in file_type and opens the gallery picker, asking for
 * storage read permission first if it is missing. The picked image's display name and its content
 * URI string go into a pair of text views per slot. Those URI views are the only record of the
 * choice: onUploadClick validates them, and UploadDocumentsRequest later reads them back through
 * ProgressDialogHolder's activity reference.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import app.click.InputHelper;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sr_plus.R;

import app.core.ViewUtils;
import app.core.AppHelper;
import core.ApiUrls;
import app.core.CrashlyticsBridge;

public class TeldevikAEPSUploadDocuments extends AppCompatActivity {

    public RadioButton rbPAN, rbAadhaar;
    public RelativeLayout pan_layout;
    /**
     * Each slot has a visible file-name view and a companion view that holds the picked URI as
     * text; an empty URI view means nothing was picked for that slot.
     */
    public TextView tvPanFileName, tvAadhaarFrontFileName, tvAadhaarBackFileName, tvPassbookFileName, tvUriPanFileName, tvUriAadhaarFrontFileName, tvUriAadhaarBackFileName, tvUriPassbookFileName;
    public LinearLayout aadhaar_layout;
    public Button btnPanChooseFile, btnAadhaarFrontChooseFile, btnAadhaarBackChooseFile, btnPassbookChooseFile, btnUpload;
    public RadioGroup radioGroup;

    /**
     * Beneficiary id from the launching intent's "bene_id" extra. It stays empty if the extra is
     * absent and is sent as-is in the upload JSON.
     */
    public String bene_id = "";

    /**
     * Slot that the next picker result belongs to, set by the four click handlers just before the
     * picker opens. At -1 a result fills no slot.
     */
    public int file_type = -1;
    private static final int PAN = 0, AADHAAR_FRONT = 1, AADHAAR_BACK = 2, PASSBOOK = 3;

    /**
     * Shows a non-cancelable progress dialog as soon as it is built. It is handed to the request
     * and to both listeners, which reach the activity through it and close the dialog via
     * dismissDialog.
     */
    public final class ProgressDialogHolder {

        // Owning activity, used by the upload request and its listeners
        final TeldevikAEPSUploadDocuments activity = TeldevikAEPSUploadDocuments.this;
        public Dialog dialog;

        public ProgressDialogHolder() {
            //SHOW DIALOG
            if (dialog == null) {
                // Transparent window background so only the progress layout is drawn; not
                // cancelable so the back key cannot close it while the upload runs.
                dialog = new Dialog(activity);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        /**
         * Dismisses only when the dialog exists and is still showing, and swallows any exception
         * from dismiss, so either listener can call it unconditionally.
         */
        public static void dismissDialog(ProgressDialogHolder progressDialog) {
            if (progressDialog.dialog != null && progressDialog.dialog.isShowing()) {
                try {
                    progressDialog.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Without storage read permission this only requests it under code 7844, and the picker opens
     * later from onRequestPermissionsResult. With the permission, the gallery picker starts at
     * once under request code 100, which onActivityResult checks.
     */
    public final void openFilePicker() {
        if (ContextCompat.checkSelfPermission(TeldevikAEPSUploadDocuments.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(TeldevikAEPSUploadDocuments.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
            } else {
                ActivityCompat.requestPermissions(TeldevikAEPSUploadDocuments.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
            }

        } else {
            Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(in, 100);
        }
    }

    @Override
    public final void onActivityResult(int request_code, int responseCode, Intent data) {
        super.onActivityResult(request_code, responseCode, data);
        if (request_code == 100 && responseCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // Queries the picked URI for its display name and reads the single row after
                    // moveToFirst. Any failure here, such as a null cursor, is caught and leaves
                    // the slot unchanged.
                    Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    returnCursor.moveToFirst();

                    // file_type routes the result. For example, after onAadhaarBackFileClick it is
                    // 2, so the name and URI go to the Aadhaar-back pair.
                    if (file_type == PAN) {
                        tvPanFileName.setText(returnCursor.getString(nameIndex));
                        tvUriPanFileName.setText(uri.toString());
                    } else if (file_type == AADHAAR_FRONT) {
                        tvAadhaarFrontFileName.setText(returnCursor.getString(nameIndex));
                        tvUriAadhaarFrontFileName.setText(uri.toString());
                    } else if (file_type == AADHAAR_BACK) {
                        tvAadhaarBackFileName.setText(returnCursor.getString(nameIndex));
                        tvUriAadhaarBackFileName.setText(uri.toString());
                    } else if (file_type == PASSBOOK) {
                        tvPassbookFileName.setText(returnCursor.getString(nameIndex));
                        tvUriPassbookFileName.setText(uri.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 7844) {
            // Reopens the picker once permission is granted. file_type is untouched, so the
            // pending slot still receives the result. A denied or empty result only shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(in, 100);
            } else {
                AppHelper.showToast(TeldevikAEPSUploadDocuments.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsupload_documents);

        getSupportActionBar().setTitle(R.string.upload_documents);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rbPAN = (RadioButton) findViewById(R.id.rbPAN);
        rbAadhaar = (RadioButton) findViewById(R.id.rbAadhaar);

        pan_layout = (RelativeLayout) findViewById(R.id.pan_layout);
        tvPanFileName = (TextView) findViewById(R.id.tvPanFileName);
        tvUriPanFileName = (TextView) findViewById(R.id.tvUriPanFileName);
        btnPanChooseFile = (Button) findViewById(R.id.btnPanChooseFile);

        aadhaar_layout = (LinearLayout) findViewById(R.id.aadhaar_layout);
        tvAadhaarFrontFileName = (TextView) findViewById(R.id.tvAadhaarFrontFileName);
        tvUriAadhaarFrontFileName = (TextView) findViewById(R.id.tvUriAadhaarFrontFileName);
        btnAadhaarFrontChooseFile = (Button) findViewById(R.id.btnAadhaarFrontChooseFile);

        tvAadhaarBackFileName = (TextView) findViewById(R.id.tvAadhaarBackFileName);
        tvUriAadhaarBackFileName = (TextView) findViewById(R.id.tvUriAadhaarBackFileName);
        btnAadhaarBackChooseFile = (Button) findViewById(R.id.btnAadhaarBackChooseFile);

        tvPassbookFileName = (TextView) findViewById(R.id.tvPassbookFileName);
        tvUriPassbookFileName = (TextView) findViewById(R.id.tvUriPassbookFileName);
        btnPassbookChooseFile = (Button) findViewById(R.id.btnPassbookChooseFile);

        btnUpload = (Button) findViewById(R.id.btnUpload);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        // The Aadhaar views start hidden, so the PAN section is the one shown at launch.
        aadhaar_layout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("bene_id")) {
            bene_id = intent.getStringExtra("bene_id");
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than rbPAN counts as Aadhaar mode; only one of the two
                // sections is visible at a time.
                if (i == R.id.rbPAN) {
                    pan_layout.setVisibility(View.VISIBLE);
                    aadhaar_layout.setVisibility(View.GONE);
                } else {
                    pan_layout.setVisibility(View.GONE);
                    aadhaar_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        ViewUtils.setupClickEffect(btnPanChooseFile, btnAadhaarFrontChooseFile, btnAadhaarBackChooseFile, btnPassbookChooseFile, btnUpload);
    }

    public void onPANFileClick(View view) {
        file_type = PAN;
        openFilePicker();
    }

    public void onAadhaarFrontFileClick(View view) {
        file_type = AADHAAR_FRONT;
        openFilePicker();
    }

    public void onAadhaarBackFileClick(View view) {
        file_type = AADHAAR_BACK;
        openFilePicker();
    }

    public void onPassbookFileClick(View view) {
        file_type = PASSBOOK;
        openFilePicker();
    }

    public void onUploadClick(View view) {
        Boolean isUpload = false;
        // Checks run in order and stop at the first missing file: the PAN URI in PAN mode, then
        // the Aadhaar front and back in Aadhaar mode, then the passbook in either mode. Example:
        // Aadhaar mode with only the front picked shows the back-side message and sends nothing.
        if (rbPAN.isChecked() && InputHelper.textEquals(tvUriPanFileName, "")) {
            AppHelper.showToast(TeldevikAEPSUploadDocuments.this, getResources().getString(R.string.please_upload_pan_card));
        } else if (rbAadhaar.isChecked() && InputHelper.textEquals(tvUriAadhaarFrontFileName, "")) {
            AppHelper.showToast(TeldevikAEPSUploadDocuments.this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
        } else if (rbAadhaar.isChecked() && InputHelper.textEquals(tvUriAadhaarBackFileName, "")) {
            AppHelper.showToast(TeldevikAEPSUploadDocuments.this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
        } else if (InputHelper.textEquals(tvUriPassbookFileName, "")) {
            AppHelper.showToast(TeldevikAEPSUploadDocuments.this, getResources().getString(R.string.please_upload_passbook));
        } else {
            isUpload = true;
        }

        if (isUpload) {
            // Creating the holder shows the progress dialog. The same holder goes to the request
            // and both listeners, and the listeners dismiss it when the call ends.
            ProgressDialogHolder progressDialog = new ProgressDialogHolder();
            Request request = new UploadDocumentsRequest(progressDialog, ApiUrls.teldevikAepsUploadDocuments, new UploadResponseListener(progressDialog), new UploadErrorListener(progressDialog));
            RequestQueue requestQueue = CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore();
            // 60 second timeout, zero retries and backoff multiplier 1.0, so a slow upload is not
            // sent a second time by the queue.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            requestQueue.add(request);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
