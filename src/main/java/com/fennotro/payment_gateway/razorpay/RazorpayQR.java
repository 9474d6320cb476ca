/*
 * Shows a payment QR code fetched from the server and lets the user save or share it as a JPEG.
 * onCreate requests the QR data, and onResponse downloads the image from img_url behind a progress
 * dialog, then reveals the buttons. Save and Share set shareMode and go through
 * checkStoragePermission. That method asks for storage permission only below Android 10; otherwise
 * it calls saveQrImage at once, and onRequestPermissionsResult continues after a grant.
 * saveQrImage writes the file, then either opens it in a viewer or passes its URI to shareQrImage.
 */
package com.fennotro.payment_gateway.razorpay;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sr_plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

import requests.BitmapRequest;

import app.core.HttpRequest;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;
import app.core.CrashlyticsBridge;

import permission.PermissionRequester;

import androidx.core.content.ContextCompat;

public class RazorpayQR extends AppCompatActivity implements ResponseListener {

    public ImageView qrImageView;
    public LinearLayout qrButtonLayout;
    public Dialog progressDialog;
    /**
     * 1 means share; any other value, including the 2 set by Save, opens a viewer.
     */
    public int shareMode = 0;
    /**
     * Links the permission request to its result callback.
     */
    private final int REQUEST_CODE = 1234;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_qr);

        qrImageView = findViewById(R.id.ivQR);
        qrButtonLayout = findViewById(R.id.buttonLayout);

        // Created once and reused. It is non-cancelable so the user cannot dismiss it during the
        // download, and its transparent window background leaves only the layout visible.
        progressDialog = new Dialog(RazorpayQR.this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The buttons stay hidden until a bitmap is loaded, so saving normally has an image to
        // work with.
        qrButtonLayout.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        new HttpRequest(this, RazorpayQR.this, ApiUrls.generateRazorpayQR, params, RazorpayQR.this, true).execute();
    }

    public final void saveQrImage() {
        // Does nothing without a drawable. The cast relies on setImageBitmap in onResponse having
        // set a BitmapDrawable.
        if (qrImageView.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) qrImageView.getDrawable()).getBitmap();
            String fileName = getResources().getString(R.string.app_name) + " QR Code";

            try {
                OutputStream fos;
                Uri imageUri;
                // On Android 10 and later, a MediaStore row is inserted under Pictures, which
                // needs no storage permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                } else {
                    // Below Android 10, the file is written directly into the public Pictures
                    // folder, and a repeat save overwrites the same name. The FileProvider
                    // authority must match the provider declared for the app.
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File image = new File(imagesDir, fileName + ".jpg");
                    fos = new FileOutputStream(image);
                    imageUri = FileProvider.getUriForFile(this, "com.sr_plus.fileprovider", image);
                }

                // Quality 100 is the highest JPEG quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();

                if (shareMode == 1) {
                    shareQrImage(imageUri);
                } else {
                    Intent imageIntent = new Intent(Intent.ACTION_VIEW);
                    imageIntent.setDataAndType(imageUri, "image/jpg");
                    imageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    imageIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(imageIntent);
                    } catch (ActivityNotFoundException e) {
                        AppHelper.showToast(RazorpayQR.this, e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void checkStoragePermission() {
        // Permission is needed only on the direct-file path used below Android 10.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
            } else {
                // Both branches make the same request for write and read permission.
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
        } else {
            saveQrImage();
        }
    }

    /**
     * The read grant lets the receiving app open the content URI passed in EXTRA_STREAM.
     */
    public final void shareQrImage(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                // Only the first result is checked, which is the write permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrImage();
                } else {
                    AppHelper.showToast(RazorpayQR.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Saves, then opens the image in a viewer.
     */
    public void onSaveClick(View view) {
        shareMode = 2;
        checkStoragePermission();
    }

    /**
     * Saves, then shares the saved image.
     */
    public void onShareClick(View view) {
        shareMode = 1;
        checkStoragePermission();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" means the QR data is ready; otherwise the server's message is shown
                // as a toast.
                if (jsonObject.getString("status").equals("1")) {
                    String imgUrl;
                    if (jsonObject.has("img_url"))
                        imgUrl = jsonObject.getString("img_url");
                    else
                        imgUrl = "";

                    // A missing or empty img_url shows nothing, and the buttons stay hidden.
                    if (!imgUrl.equals("")) {
                        try {
                            // Wrapped because showing or dismissing a dialog can throw once the
                            // activity's window is gone.
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BitmapRequest imageRequest = new BitmapRequest(imgUrl, new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                Bitmap bitmap = (Bitmap) response;
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Revealing the buttons only after the bitmap is set keeps Save
                                // and Share from running on an empty view.
                                qrImageView.setImageBitmap(bitmap);
                                qrButtonLayout.setVisibility(View.VISIBLE);
                            }
                        }, 0, 0, null, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A failed download leaves the buttons hidden, with only the error
                                // text shown.
                                AppHelper.showToast(RazorpayQR.this, error.getMessage());
                            }
                        });
                        // The request is handed to the object returned by initSettingsStore, and
                        // the listeners above then handle the outcome on completion.
                        CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore().add(imageRequest);
                    }
                } else {
                    AppHelper.showToast(RazorpayQR.this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
