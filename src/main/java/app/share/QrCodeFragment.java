/*
 * Fragment that shows the user's QR code and lets them share or save it. onCreateView builds the
 * views and a progress dialog, then sends an ApiRequest to qrUrl(). The reply arrives in
 * onResponse, which downloads the image from img_url with a BitmapRequest, puts it in qrImage and
 * reveals the buttons. Each button sets pendingAction and then calls checkPermissionThenRun. That
 * either saves at once or, before Android Q, asks for storage permission and resumes in
 * onRequestPermissionsResult. saveQrToGallery writes a JPEG to Pictures and then, going by
 * pendingAction, shares it or opens it in a viewer.
 */
package app.share;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.sr_plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CrashlyticsBridge;
import app.core.ResponseListener;
import androidx.core.content.ContextCompat;
import requests.BitmapRequest;

public class QrCodeFragment extends Fragment implements ResponseListener {

    /**
     * Holds the downloaded QR bitmap; saveQrToGallery reads it back through its drawable, which
     * setImageBitmap makes a BitmapDrawable.
     */
    public ImageView qrImage;
    /**
     * Hidden in onCreateView and shown only once the bitmap has arrived, so share and save are
     * unavailable until there is an image.
     */
    public LinearLayout buttonLayout;
    public Button shareButton, saveButton;
    /**
     * Spinner shown during the bitmap download; it is set to non-cancelable, so it closes only
     * through the download's success or error listener.
     */
    public Dialog progressDialog;
    /**
     * Tells saveQrToGallery what to do after writing the file: 1 (share button) shares it, and any
     * other value, such as 2 from the save button or the initial 0, opens it in a viewer.
     */
    public int pendingAction = 0;


    /**
     * Saves at once when write permission is already held, or from Android Q on, where the
     * MediaStore save needs none. Otherwise it asks for write and read
     * storage under request code 1234, and onRequestPermissionsResult resumes the save.
     */
    public static void checkPermissionThenRun(QrCodeFragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request under code 1234, so no rationale is shown either
            // way.
            if (fragment.requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        } else {
            fragment.saveQrToGallery();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1234 is handled, and the save resumes only if the first result, write
        // storage, was granted; the read result is not checked.
        switch (requestCode) {
            case 1234: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // pendingAction still holds the tapped button's value, so the resumed save
                    // shares or opens as the user chose.
                    saveQrToGallery();
                } else {
                    AppHelper.showToast(requireContext(),
                            getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    public final void saveQrToGallery() {
        // Until the download finishes the drawable is null and nothing is written.
        if (qrImage.getDrawable() == null) return;

        Bitmap bitmap = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
        // The name is fixed, for example "<app name> QR Code.jpg", so on older Android each save
        // truncates and rewrites the same file.
        String qrTitle = getResources().getString(R.string.app_name) + " QR Code";

        try {
            Uri imageUri;
            OutputStream fos;

            // From Android Q the image goes through MediaStore into Pictures, which needs no
            // storage permission; this matches the Q check in checkPermissionThenRun.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ — use MediaStore
                ContentResolver resolver = requireContext().getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, qrTitle + ".jpg");
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                // If insert returns null, requireNonNull throws and the outer catch only prints
                // the trace, so nothing is shared or opened.
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));

            } else {
                // Older Android
                String imagesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString();

                // This branch writes straight into the public Pictures directory, which is why
                // write permission is requested beforehand on these versions.
                File imageFile = new File(imagesDir, qrTitle + ".jpg");
                fos = new FileOutputStream(imageFile);

                // Turns the file into a content URI from the FileProvider with this authority, so
                // other apps can read it through the grant flag; getUriForFile throws if no
                // provider with this authority is declared.
                imageUri = FileProvider.getUriForFile(
                        requireContext(),
                        "com.sr_plus.fileprovider",
                        imageFile
                );
            }

            // Save bitmap
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // The stream is closed after compressing at JPEG quality 100, before any URI is handed
            // to another app.
            Objects.requireNonNull(fos).close();

            if (pendingAction == 1) {
                shareQrImage(imageUri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpg");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the whole flag set, so after this line only the read-grant
                // flag is in effect.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    // With no app able to view images, ActivityNotFoundException is caught and its
                    // message shown as a toast.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppHelper.showToast(requireContext(),
                            e.getMessage());
                }
            }

        } catch (Exception e) {
            // Any failure while writing ends the save with only a printed stack trace and no
            // message to the user.
            e.printStackTrace();
        }
    }

    /**
     * Sends the image URI as EXTRA_STREAM with a read grant so the chosen app can open the content
     * URI; the subject and text both carry the same title.
     */
    public final void shareQrImage(Uri uriToImage) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.app_name) + " QR Code"
        );

        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.app_name) + " QR Code"
        );

        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    /**
     * Handles the ApiRequest reply. Error replies are ignored. A status of "1" with a non-empty
     * img_url starts the download, and any other status shows the server's message, e.g.
     * {"status":"0","message":"..."} shows that message as a toast.
     */
    @Override
    public final void onResponse(String result, boolean isError) {

        if (!isError) {
            try {
                JSONObject data = new JSONObject(result);
                // A reply without "status" makes getString throw a JSONException, which the outer
                // catch only prints.
                if (data.getString("status").equals("1")) {
                    // A missing img_url becomes "", so nothing is downloaded and the buttons stay
                    // hidden.
                    String qrImageUrl = data.has("img_url") ? data.getString("img_url") : "";
                    if (!qrImageUrl.equals("")) {
                        try {
                            // Failures showing the dialog are only printed, so the download still
                            // goes ahead.
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BitmapRequest imageRequest = new BitmapRequest(qrImageUrl,
                                new com.android.volley.Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap qrCodeImage) {
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Setting the bitmap gives qrImage the BitmapDrawable that
                                        // saveQrToGallery later casts.
                                        qrImage.setImageBitmap(qrCodeImage);
                                        buttonLayout.setVisibility(View.VISIBLE);
                                    }
                                }, 0, 0, null, null, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The user may have left the screen before the download failed.
                                if (isAdded()) {
                                    AppHelper.showToast(requireContext(),
                                            error.getMessage());
                                }
                            }
                        });

                        CrashlyticsBridge.getInstance(requireActivity().getApplicationContext()).initSettingsStore().add(imageRequest);
                    }
                } else {
                    String message = data.getString("message");
                    AppHelper.showToast(requireContext(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The address the QR code is asked from: the user's own QR (ApiUrls.QR_CODE). */
    public String qrUrl() {
        // Unlike the final methods here, this one can be overridden to fetch the QR from another
        // address.
        return ApiUrls.QR_CODE;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_q_r2, container, false);

        qrImage = view.findViewById(R.id.ivQR);
        buttonLayout = view.findViewById(R.id.buttonLayout);
        shareButton = view.findViewById(R.id.btnShare);
        saveButton = view.findViewById(R.id.btnSave);

        progressDialog = new Dialog(requireContext());
        progressDialog.setContentView(R.layout.progress_dialog);
        // Non-cancelable, so the back key cannot hide it while a download is running.
        progressDialog.setCancelable(false);
        // Set the background drawable for the dialog window
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        buttonLayout.setVisibility(View.GONE);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the permission check so that a save resumed from
                // onRequestPermissionsResult still knows to share.
                pendingAction = 1;
                checkPermissionThenRun(QrCodeFragment.this);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = 2;
                checkPermissionThenRun(QrCodeFragment.this);
            }
        });

        // Sends the request with an empty parameter map and this fragment as listener; since it
        // runs in every onCreateView, a recreated view fetches the QR again.
        ApiRequest apiRequest = new ApiRequest(requireContext(), requireActivity(), qrUrl(), new HashMap<>(), this, true);
        apiRequest.execute();

        return view;
    }
}
