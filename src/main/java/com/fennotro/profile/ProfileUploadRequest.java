/*
 * Builds the multipart body for a profile update from the state of the Profile activity. File
 * parts come from its image views and text parts from its input fields, both read when these
 * overrides run. getFileParams adds a JPEG part for each of four images that is unverified and
 * currently shows a drawable. getParams encrypts every key and value, reformats the birth date and
 * appends a password taken from stored preferences.
 */
package com.fennotro.profile;

import app.click.InputHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.core.AppHelper;
import app.core.FilePart;
import app.core.MultipartRequest;
import com.fennotro.AppConstants;

/**
 * This file extends MultipartRequest and handles uploading of profile-related files and text parameters.
 */
public final class ProfileUploadRequest extends MultipartRequest {
    /**
     * Both overrides read the activity through this holder when they run, not at construction, so
     * the values sent are whatever the form holds at that moment.
     */
    public final Profile.ProgressDialogHelper profile;

    /**
     * Constructor for ProfileUploadRequest.
     *
     * @param profile   The holder of the profile screen.
     * @param url       The URL of the request.
     * @param listener  The listener for the response.
     * @param errorListener The error listener.
     */
    public ProfileUploadRequest(Profile.ProgressDialogHelper profile, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // The URL and both listeners go to MultipartRequest; the holder is used only by the
        // overrides below.
        super(url, listener, errorListener);
        this.profile = profile;
    }

    /**
     * Provides the file parameters to be uploaded.
     *
     * @return A map containing the file parameters.
     */
    @Override
    public final Map<String, FilePart> getFileParams() {
        Map<String, FilePart> mapFileParams = new HashMap<String, FilePart>();
        // One timestamp is shared by every file part built in this call, so their file names
        // differ only by prefix.
        long timestamp = System.currentTimeMillis();

        // A part is added only when the document is unverified and its view has a drawable; if all
        // four are verified or empty, the returned map is empty.
        if (!profile.activity.aadhaarVerified && profile.activity.aadharImage.getDrawable() != null) {
            // The drawable must be a BitmapDrawable, otherwise this cast throws
            // ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) profile.activity.aadharImage.getDrawable()).getBitmap();
            mapFileParams.put("aadhar_file", new FilePart(InputHelper.concatStringLongString("aadhar_", timestamp, ".jpg"), profile.activity.compressBitmap(bitmap, "AADHAAR"), "image/jpeg"));
        }

        if (!profile.activity.aadhaarBackVerified && profile.activity.aadharBackImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profile.activity.aadharBackImage.getDrawable()).getBitmap();
            // The back image reuses the AADHAAR compression setting but is sent under its own key.
            mapFileParams.put("aadhaar_back_file", new FilePart(InputHelper.concatStringLongString("aadhar_back", timestamp, ".jpg"), profile.activity.compressBitmap(bitmap, "AADHAAR"), "image/jpeg"));
        }

        if (!profile.activity.panVerified && profile.activity.panImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profile.activity.panImage.getDrawable()).getBitmap();
            mapFileParams.put("pan_file", new FilePart(InputHelper.concatStringLongString("pan_", timestamp, ".jpg"), profile.activity.compressBitmap(bitmap, "PAN"), "image/jpeg"));
        }

        if (!profile.activity.photoVerified && profile.activity.photoImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profile.activity.photoImage.getDrawable()).getBitmap();
            mapFileParams.put("photo_file", new FilePart(InputHelper.concatStringLongString("photo_", timestamp, ".jpg"), profile.activity.compressBitmap(bitmap, "PHOTO"), "image/jpeg"));
        }

        return mapFileParams;
    }

    /**
     * Provides the text parameters to be uploaded.
     *
     * @return A map containing the text parameters.
     */
    @Override
    public final Map<String, String> getParams() {
        String decryptedPwd;
        Map<String, String> mapStringParam = new HashMap<String, String>();

        // The parameter name and its value are both encrypted, so no field name is sent in plain
        // text.
        mapStringParam.put(AppHelper.encryptString("first_name"), AppHelper.encryptString(profile.activity.firstNameInput.getText().toString().trim()));
        mapStringParam.put(AppHelper.encryptString("last_name"), AppHelper.encryptString(profile.activity.lastNameInput.getText().toString().trim()));

        String birthDate;

        try {
            // Converts dd/MM/yyyy input to yyyy-MM-dd, so 05/03/1990 becomes 1990-03-05;
            // SimpleDateFormat is lenient by default, so 31/02/1990 becomes 1990-03-03 instead of
            // failing.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(profile.activity.birthDateInput.getText().toString().trim());
            birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input, including an empty field, sends an encrypted empty string rather
            // than aborting the request.
            birthDate = "";
        }

        mapStringParam.put(AppHelper.encryptString("date_of_birth"), AppHelper.encryptString(birthDate));
        mapStringParam.put(AppHelper.encryptString("address"), AppHelper.encryptString(profile.activity.addressInput.getText().toString().trim()));
        // The city input is sent under the "village" key.
        mapStringParam.put(AppHelper.encryptString("village"), AppHelper.encryptString(profile.activity.cityInput.getText().toString().trim()));
        mapStringParam.put(AppHelper.encryptString("pincode"), AppHelper.encryptString(profile.activity.pinCodeInput.getText().toString().trim()));
        mapStringParam.put(AppHelper.encryptString("taluka"), AppHelper.encryptString(profile.activity.talukaInput.getText().toString().trim()));
        mapStringParam.put(AppHelper.encryptString("district"), AppHelper.encryptString(profile.activity.districtInput.getText().toString().trim()));
        mapStringParam.put(AppHelper.encryptString("state"), AppHelper.encryptString(profile.activity.stateInput.getText().toString().trim()));
        mapStringParam.put(AppHelper.encryptString("aadhaar_number"), AppHelper.encryptString(profile.activity.aadharInput.getText().toString().trim()));
        mapStringParam.put(AppHelper.encryptString("pan_number"), AppHelper.encryptString(profile.activity.panInput.getText().toString().trim()));
        mapStringParam.put(AppHelper.encryptString("business_name"), AppHelper.encryptString(profile.activity.businessNameInput.getText().toString().trim()));
        mapStringParam.put(AppHelper.encryptString("gst_number"), AppHelper.encryptString(profile.activity.gstInput.getText().toString().trim()));
        // These three values come from static fields of AppConstants and AppHelper rather than
        // from the form.
        mapStringParam.put(AppHelper.encryptString("securityToken"), AppHelper.encryptString(AppConstants.SECURITY_TOKEN));
        mapStringParam.put(AppHelper.encryptString("comman_token"), AppHelper.encryptString(AppHelper.password));
        mapStringParam.put(AppHelper.encryptString("customer_id"), AppHelper.encryptString(AppHelper.username));

        SharedPreferences google_pref = profile.activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        // The "pass" entry in google_login_pref takes priority, then the "password" entry in
        // login_pref, then an empty string; a stored value is decrypted here and encrypted again
        // when it is put into the map.
        if (google_pref.contains("pass")) {
            String encryptPwd = google_pref.getString("pass", "");
            decryptedPwd = AppHelper.decryptString(encryptPwd);
        } else {
            SharedPreferences pref = profile.activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            if (pref.contains("password")) {
                String encryptPwd = pref.getString("password", "");
                decryptedPwd = AppHelper.decryptString(encryptPwd);
            } else {
                decryptedPwd = "";
            }
        }
        mapStringParam.put(AppHelper.encryptString("password"), AppHelper.encryptString(decryptedPwd));

        return mapStringParam;
    }
}
