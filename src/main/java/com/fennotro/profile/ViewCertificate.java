/*
 * Downloads a certificate image, writes the current user's name, address, ID and mobile number
 * onto a copy, and lets the user save the result as a JPEG in the shared Pictures folder. onCreate
 * builds a progress dialog, hides the download button and hands off a BitmapRequest. Its success
 * callback composes the image, shows it in the PhotoView and reveals the button. onDownloadClick
 * checks the storage permission on versions before Android 10, then either saves directly or waits
 * for onRequestPermissionsResult. saveCertificateToGallery reads the bitmap back from the
 * PhotoView, so it only saves once a composed image is shown.
 */
package com.fennotro.profile;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.AppConstants;
import com.sr_plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

import androidx.core.content.ContextCompat;
import app.core.AppHelper;
import app.core.CrashlyticsBridge;
import app.core.ViewUtils;
import permission.PermissionRequester;
import requests.BitmapRequest;

public class ViewCertificate extends AppCompatActivity {

    /**
     * Shown in onCreate and dismissed by whichever request callback runs.
     */
    public Dialog progressDialog;
    public PhotoView certificateImage;
    public ImageView downloadButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_certificate);

        certificateImage = findViewById(R.id.imageView);
        downloadButton = findViewById(R.id.ivDownload);

        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Stays hidden until a composed bitmap is shown, so there is always an image to save once
        // it appears.
        downloadButton.setVisibility(View.GONE);

        // A failure to show the dialog is only logged, so the request below is still built and
        // handed off.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BitmapRequest bitmapRequest = new BitmapRequest(AppConstants.CERTIFICATE_URL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // bitmap stays null only if the copy cannot be made. Any exception after
                // createBitmap still leaves it set, so a partly labelled image is shown and the
                // download button enabled.
                Bitmap bitmap = null;
                Bitmap bmp = response;
                try {
                    // Drawing needs a mutable bitmap, so a blank one of the same size is made and
                    // the response drawn into it. A null config from getConfig falls back to
                    // ARGB_8888.
                    Bitmap.Config bitmapConfig = bmp.getConfig();
                    if (bitmapConfig == null) {
                        bitmapConfig = Bitmap.Config.ARGB_8888;
                    }
                    bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bitmapConfig);

                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(bmp, 0, 0, null);
                    Rect bounds;

                    // Set -> Name
                    String data = AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname();

                    // Text sizes and offsets below are in bitmap pixels, fixed whatever the screen
                    // density or the downloaded image's size.
                    Paint nameTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    nameTextPaint.setColor(Color.BLACK);
                    nameTextPaint.setTextSize(20);// Set text size
                    nameTextPaint.setStyle(Paint.Style.FILL);
                    nameTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

                    bounds = new Rect();
                    nameTextPaint.getTextBounds(data, 0, data.length(), bounds);

                    // The name is centred on its baseline. With an 800x600 image and 200x20 text
                    // bounds, x = (800-200)/2 = 300 and y = (600-20)/2 = 290.
                    int nameTextX = (bmp.getWidth() - bounds.width()) / 2;
                    int nameTextY = (bmp.getHeight() - bounds.height()) / 2;

                    canvas.drawText(data, nameTextX, nameTextY, nameTextPaint);

                    // Set -> Address
                    String address = AppHelper.currentUser.getAddress() + ", " + AppHelper.currentUser.getCity() + ", " + AppHelper.currentUser.getTaluka() + ", " + AppHelper.currentUser.getDist() + "-" + AppHelper.currentUser.getPincode();

                    Paint addressTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    addressTextPaint.setColor(Color.BLACK);
                    addressTextPaint.setTextSize(15);// Set text size
                    addressTextPaint.setStyle(Paint.Style.FILL);
                    addressTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

                    bounds = new Rect();
                    addressTextPaint.getTextBounds(address, 0, address.length(), bounds);

                    int addressTextX = (bmp.getWidth() - bounds.width()) / 2;
                    // Adding 120 before halving moves the address 60 pixels below the centred
                    // position. With height 600 and 15-pixel text, y = (600+120-15)/2 = 352.
                    int addressTextY = (bmp.getHeight() + 120 - bounds.height()) / 2;

                    canvas.drawText(address, addressTextX, addressTextY, addressTextPaint);

                    // Set -> ID
                    String id = AppHelper.currentUser.getId();

                    Paint idTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    idTextPaint.setColor(Color.BLACK);
                    idTextPaint.setTextSize(15);// Set text size
                    idTextPaint.setStyle(Paint.Style.FILL);
                    idTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

                    bounds = new Rect();
                    idTextPaint.getTextBounds(id, 0, id.length(), bounds);

                    // The ID sits 110 pixels left of centre (220/2) and 180 pixels below it
                    // (360/2).
                    int idTextX = (bmp.getWidth() - 220 - bounds.width()) / 2;
                    int idTextY = (bmp.getHeight() + 360 - bounds.height()) / 2;

                    canvas.drawText(id, idTextX, idTextY, idTextPaint);

                    // Set -> Mobile No.
                    String mobile = AppHelper.currentUser.getMobile();

                    Paint mobileTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mobileTextPaint.setColor(Color.BLACK);
                    mobileTextPaint.setTextSize(15);// Set text size
                    mobileTextPaint.setStyle(Paint.Style.FILL);
                    mobileTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

                    bounds = new Rect();
                    mobileTextPaint.getTextBounds(mobile, 0, mobile.length(), bounds);

                    // The mobile number sits 220 pixels right of centre (440/2) and 202 pixels
                    // below it, because integer division drops the half from 405/2.
                    int mobileTextX = (bmp.getWidth() + 440 - bounds.width()) / 2;
                    int mobileTextY = (bmp.getHeight() + 405 - bounds.height()) / 2;

                    canvas.drawText(mobile, mobileTextX, mobileTextY, mobileTextPaint);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    certificateImage.setImageBitmap(bitmap);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    AppHelper.showToast(ViewCertificate.this, "Something wrong in processing!");
                }
            }
        }, 0, 0, null, null, new Response.ErrorListener() {
            // On failure the dialog is dismissed, the Volley error message is shown as a toast,
            // and the download button stays hidden.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppHelper.showToast(ViewCertificate.this, error.getMessage());
            }
        });

        // The request is only built above; it is handed off here, and its callbacks run later.
        CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore().add(bitmapRequest);
        ViewUtils.applyStyle(downloadButton);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1234 is the request code onDownloadClick uses. Only the first result,
        // WRITE_EXTERNAL_STORAGE as listed there, decides whether to save, and other request codes
        // are ignored.
        switch (requestCode) {
            case 1234:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveCertificateToGallery();
                } else {
                    AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    public void onDownloadClick(View view) {
        // From Android 10 (Q) on, the MediaStore path needs no storage permission, so only older
        // versions lacking the write grant ask for it. Either rationale branch requests the same
        // two permissions with code 1234.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                PermissionRequester.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 1234);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 1234);
            }
        } else {
            saveCertificateToGallery();
        }
    }

    public final void saveCertificateToGallery() {
        // Does nothing while the PhotoView has no drawable. Otherwise the drawable is cast to
        // BitmapDrawable to get the composed bitmap.
        if (certificateImage.getDrawable() != null) {
            Bitmap b = ((BitmapDrawable) certificateImage.getDrawable()).getBitmap();
            // Every save uses the same name: app_name followed by " Certificate.jpg".
            String fileName = getResources().getString(R.string.app_name) + " Certificate";
            try {
                OutputStream fOut;
                Uri fileUri;

                // On Q and later a MediaStore row is inserted under Pictures. If insert returns
                // null, requireNonNull throws, the outer catch logs it, and nothing is saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    fileUri = imageUri;
                    fOut = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                } else {
                    // Before Q the file is written straight into the public Pictures directory,
                    // overwriting any file of that name. It is exposed through FileProvider, whose
                    // authority must match a provider declared for this app, or getUriForFile
                    // throws.
                    String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File imageFile = new File(imagePath, fileName + ".jpg");
                    fOut = new FileOutputStream(imageFile);
                    fileUri = FileProvider.getUriForFile(this, "com.sr_plus.fileprovider", imageFile);
                }

                // Quality 100 is the highest JPEG setting. The stream is closed before the viewer
                // starts, so the file is complete when it opens.
                b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "image/jpg");
                // setFlags replaces rather than adds, so the intent carries only
                // FLAG_GRANT_READ_URI_PERMISSION, which lets the viewer read the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // With no app able to view the image, the exception message is shown as a toast;
                // the image has already been saved by then.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    AppHelper.showToast(this, ex.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
