/*
 * Shows the user's payment QR code with their business name and a customer-care number, and lets
 * that panel be saved to Pictures or shared as a JPEG. onCreate requests support details. That
 * reply fills the care text, decides from the intent's vpa whether a VPA must be fetched, and
 * requests a token. setToken then either fetches the VPA, whose arrival in onVpaReceived calls
 * requestQrCode, or requests the QR directly; requestStep tells onResponse which reply it is
 * reading. Save and share both pass through checkStoragePermission into saveQrToGallery, which
 * draws detailsLayout into a bitmap, writes it, and uses actionType to pick what happens next.
 */
package com.fennotro.payment_gateway.cashfree;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.sr_plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import callback.TokenView;
import callback.VpaListener;

import app.response.ResponseHandler;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.ResponseListener;
import app.core.AppHelper;

import permission.PermissionRequester;
import androidx.core.content.ContextCompat;

public class CashfreeQR extends AppCompatActivity implements ResponseListener, TokenView, VpaListener {
    /**
     * Set once the support reply arrives; setToken decides from them whether the VPA must
     * be fetched first.
     */
    public Boolean hasVpa = false, fetchVpaNeeded = false;

    /**
     * detailsLayout is what gets drawn into the saved image, so its on-screen size sets the bitmap
     * size; buttonLayout holds the save and share controls.
     */
    public LinearLayout detailsLayout;
    public LinearLayout buttonLayout;
    public ImageView qrImage;
    public TextView companyName, customerCareText;
    public int actionType = 0; //1 = Share 2 = Save
    public String vpa = "";
    public String token = "";
    /**
     * Holds REQUEST_QR or REQUEST_SUPPORT for the request in flight; each sender sets it just
     * before executing, so a reply is read according to whichever step was set last.
     */
    public Integer requestStep = 0;
    public final Integer REQUEST_QR = 1, REQUEST_SUPPORT = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashfree_qr);
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        qrImage = findViewById(R.id.ivQR);
        buttonLayout = findViewById(R.id.buttonLayout);
        companyName = findViewById(R.id.tvCompanyName);
        customerCareText = findViewById(R.id.tvCustomerCare);
        detailsLayout = findViewById(R.id.detailsLayout);

        companyName.setText(AppHelper.currentUser.getBusiness_name());
        // Save and share stay hidden until a QR image has been decoded and shown.
        buttonLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("vpa")) {
            vpa = intent.getStringExtra("vpa");
        }

        // The support request starts the chain; the token, VPA and QR requests all follow from its
        // reply.
        requestStep = REQUEST_SUPPORT;
        new ApiRequest(this, CashfreeQR.this, ApiUrls.SUPPORT_URL, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void setToken(String token) {
        this.token = token;
        // Without a known VPA it is fetched first; the QR code is requested once it arrives
        if (fetchVpaNeeded) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", AppHelper.encryptString(this.token));
            VpaRequest envelopReqTask = new VpaRequest(this, CashfreeQR.this, ApiUrls.VPA_URL, params, this, true);
            envelopReqTask.send();
        } else if (hasVpa) {
            requestQrCode();
        }
    }

    @Override
    public final void onVpaReceived(String response) {
        // The fetched VPA is stored before the QR request, though only the token is sent with it.
        vpa = response;
        requestQrCode();
    }

    /**
     * Sends only the encrypted token; requestStep switches to REQUEST_QR so onResponse decodes the
     * reply as an image.
     */
    public final void requestQrCode() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", AppHelper.encryptString(token));
        requestStep = REQUEST_QR;
        new ApiRequest(this, CashfreeQR.this, ApiUrls.QR_URL, params, this, true).execute();
    }

    public final void fetchCustomerSupport() {
        new ResponseHandler(this, CashfreeQR.this, ApiUrls.TOKEN_URL, new HashMap<String, String>(), this, true, 10).execute();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestStep.compareTo(REQUEST_QR) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status of "1" means the QR is present; any other status has its server
                    // message shown as a toast.
                    if (jsonObject.getString("status").equals("1")) {
                        String qrCode = jsonObject.has("qr") ? jsonObject.getString("qr") : "";
                        if (!qrCode.equals("")) {
                            // The qr value may carry a data-URI prefix. Everything after the first
                            // comma is Base64-decoded with flag 0 (Base64.DEFAULT), so
                            // "data:image/png;base64,AAAA" decodes "AAAA". A value with no comma
                            // is decoded whole, because indexOf returns -1 and substring starts at
                            // 0.
                            byte[] decodedStringByte = Base64.decode(qrCode.substring(qrCode.indexOf(",") + 1), 0);
                            Bitmap qrBMP = BitmapFactory.decodeByteArray(decodedStringByte, 0, decodedStringByte.length);
                            qrImage.setImageBitmap(qrBMP);
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestStep.compareTo(REQUEST_SUPPORT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String customerSupport = jsonObject.getString("customer_support");
                    // Only the first of several comma-separated entries is shown, trimmed; "111,
                    // 222" becomes "111".
                    if (customerSupport.contains(",")) {
                        customerSupport = customerSupport.split(",")[0].trim();
                    }
                    customerCareText.setText(customerSupport);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs even if the support JSON failed to parse, so the chain still goes on;
                // an empty or "null" vpa extra sets up a VPA fetch.
                if (!vpa.equals("") && !vpa.equals("null")) {
                    hasVpa = true;
                    fetchVpaNeeded = false;
                } else {
                    hasVpa = false;
                    fetchVpaNeeded = true;
                }
                // Despite the name, this requests a token; the reply goes to setToken.
                fetchCustomerSupport();
            }
        }
    }

    /**
     * Save and share differ only in the actionType they set before the common permission check.
     */
    public void onSaveClick(View v) {
        actionType = 2;
        checkStoragePermission();
    }

    public void onShareClick(View v) {
        actionType = 1;
        checkStoragePermission();
    }

    public final void checkStoragePermission() {
        // Below Android 10, writing to the public Pictures folder needs WRITE_EXTERNAL_STORAGE;
        // from Q on, the MediaStore path in saveQrToGallery needs no permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int status = PermissionRequester.status;
            // Both branches make the same request with code 1234, the code
            // onRequestPermissionsResult matches.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            else PermissionRequester.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    1234);
        } else {
            // The permission is already granted or not needed, so the save happens at once, while actionType
            // still tells it to share or save.
            saveQrToGallery();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result, the write permission, is checked; a grant resumes the
                // save or share still recorded in actionType.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrToGallery();
                } else {
                    AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    public final void saveQrToGallery() {
        if (qrImage.getDrawable() != null) {
            // The bitmap has detailsLayout's current pixel size, so the image also holds the
            // business name and care text drawn around the QR.
            Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            detailsLayout.draw(canvas);

            // Every save uses this same name, built from app_name.
            String imageName = getResources().getString(R.string.app_name) + " QR Code";

            try {
                OutputStream outputStream = null;
                Uri outputFileUri;
                // From Q on, the image is inserted through MediaStore into Pictures and its
                // content Uri is used; earlier versions write a File directly and expose it
                // through the FileProvider authority so other apps can read it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    outputFileUri = imageUri;
                    outputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                } else {
                    String imagesDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).toString();

                    File imageFile = new File(imagesDir, imageName + ".jpg");
                    outputStream = new FileOutputStream(imageFile);
                    outputFileUri = FileProvider.getUriForFile(this, "com.sr_plus.fileprovider", imageFile);
                }

                // The JPEG is written at quality 100 and the stream closed before the Uri is
                // handed to another app.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                Objects.requireNonNull(outputStream);
                outputStream.close();

                // actionType 1 shares; any other value, including 2, opens the image in a viewer.
                if (actionType == 1) {
                    shareQrImage(outputFileUri);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(outputFileUri, "image/jpg");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppHelper.showToast(this, e.getMessage());
                    }
                }
            } catch (Exception e) {
                // Any failure while writing, including a null MediaStore Uri caught by
                // requireNonNull, is only logged and no toast appears.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the image as EXTRA_STREAM with app-name text as both subject and body; the read-grant
     * flag lets the chosen app open the Uri.
     */
    public final void shareQrImage(Uri uri) {
        String subject = getResources().getString(R.string.app_name) + " QR Code";
        String body = getResources().getString(R.string.app_name) + " QR Code";

        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.setType("image/jpg");
        send.putExtra(Intent.EXTRA_TEXT, body);
        send.putExtra(Intent.EXTRA_STREAM, uri);

        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent shareIntent = Intent.createChooser(send, "Share using");
        startActivity(shareIntent);
    }
}
