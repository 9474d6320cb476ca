/*
 * Multipart request that carries the document upload started by TeldevikAEPSUploadDocuments. It
 * holds the shared ProgressDialogHolder and reads everything through its activity reference:
 * bene_id and the stored password for the form fields, and rbPAN and the URI text views for the
 * files. getParams sends the JSON payload encrypted under "data", with a SHA-512 hash of the
 * plaintext under "hash". getFileParams attaches pan_file in PAN mode, or front_image and
 * back_image otherwise, plus passbook_file in both modes.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Response;
import com.fennotro.AppConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppHelper;
import app.core.FilePart;
import app.core.MultipartRequest;

import hashing.HashUtil;

public final class UploadDocumentsRequest extends MultipartRequest {

    /**
     * Used here only to reach the activity; the listeners dismiss the dialog, not this request.
     */
    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialog;
    public UploadDocumentsRequest(TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialog, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);

        this.progressDialog = progressDialog;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // result is not used
            progressDialog.activity.rbPAN.isChecked();
            jsonObject.put("bene_id", progressDialog.activity.bene_id);
            jsonObject.put("securityToken", AppConstants.securityToken);
            jsonObject.put("comman_token", AppHelper.commonToken);
            jsonObject.put("customer_id", AppHelper.customerId);

            // Stored password comes from the Google login prefs, else from the regular login prefs
            SharedPreferences googleLoginPref = progressDialog.activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            // Stays empty when neither prefs file holds a password, and it is still sent.
            String password = "";
            if (googleLoginPref.contains("pass")) {
                password = AppHelper.decryptString(googleLoginPref.getString("pass", ""));
            } else {
                SharedPreferences loginPref = progressDialog.activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (loginPref.contains("password")) {
                    password = AppHelper.decryptString(loginPref.getString("password", ""));
                }
            }
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The hash is taken over the plaintext JSON, not over the encrypted string; both come from
        // the same object's toString output.
        String data = AppHelper.encryptString(jsonObject.toString());
        String hash = HashUtil.sha512(jsonObject.toString());
        params.put("data", data);
        params.put("hash", hash);
        return params;
    }

    @Override
    public final Map<String, FilePart> getFileParams() {

        Map<String, FilePart> params = new HashMap<>();

        Uri uri = null;
        // Only the current mode's files are attached. PAN mode skips the Aadhaar views entirely,
        // and Aadhaar mode skips the PAN view even if it holds a URI.
        if (progressDialog.activity.rbPAN.isChecked()) {
            uri = Uri.parse(progressDialog.activity.tvUriPanFileName.getText().toString().trim());
            if(uri != null) {
                byte[] b = AppHelper.readUriBytes(progressDialog.activity, uri);
                String mime = AppHelper.getMimeType(progressDialog.activity, uri);
                String ext = AppHelper.getFileExtension(progressDialog.activity, uri);
                // A part is left out without any error when its bytes, MIME type or extension come
                // back null. The file name is a fixed prefix, the current time in milliseconds and
                // the resolved extension, e.g. panimage_<millis>.jpg.
                if (b != null && mime != null && ext != null) {
                    String filename = "panimage_" + System.currentTimeMillis() + "." + ext;
                    params.put("pan_file", new FilePart(filename, b, mime));
                }
            }

        } else {
            uri = Uri.parse(progressDialog.activity.tvUriAadhaarFrontFileName.getText().toString().trim());
            if(uri != null) {
                byte[] b = AppHelper.readUriBytes(progressDialog.activity, uri);
                String mime = AppHelper.getMimeType(progressDialog.activity, uri);
                String ext = AppHelper.getFileExtension(progressDialog.activity, uri);
                if (b != null && mime != null && ext != null) {
                    String filename = "front_image_" + System.currentTimeMillis() + "." + ext;
                    params.put("front_image", new FilePart(filename, b, mime));
                }
            }

            uri = Uri.parse(progressDialog.activity.tvUriAadhaarBackFileName.getText().toString().trim());
            if(uri != null) {
                byte[] b = AppHelper.readUriBytes(progressDialog.activity, uri);
                String mime = AppHelper.getMimeType(progressDialog.activity, uri);
                String ext = AppHelper.getFileExtension(progressDialog.activity, uri);
                if (b != null && mime != null && ext != null) {
                    String filename = "back_image_" + System.currentTimeMillis() + "." + ext;
                    params.put("back_image", new FilePart(filename, b, mime));
                }
            }
        }

        // The passbook part is added in either mode, matching the upload screen's check that
        // requires a passbook in both.
        uri = Uri.parse(progressDialog.activity.tvUriPassbookFileName.getText().toString().trim());
        if(uri != null) {
            byte[] b = AppHelper.readUriBytes(progressDialog.activity, uri);
            String mime = AppHelper.getMimeType(progressDialog.activity, uri);
            String ext = AppHelper.getFileExtension(progressDialog.activity, uri);
            if (b != null && mime != null && ext != null) {
                String filename = "passbook_" + System.currentTimeMillis() + "." + ext;
                params.put("passbook_file", new FilePart(filename, b, mime));
            }
        }

        return params;
    }
}
