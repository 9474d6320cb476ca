/*
 * Builds the multipart eKYC profile upload from the EKYCProfile screen's current state.
 * getFileParams attaches a compressed JPEG for each document image that is not yet verified and
 * has a drawable. getParams gathers the text inputs, session tokens and stored password into one
 * JSON object. That object is sent encrypted as data, alongside a SHA-512 hash of its plaintext.
 * Both methods read the screen when they are called, not when the request is constructed.
 */
package com.fennotro.profile;

import app.click.InputHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

import app.core.AppHelper;
import app.core.FilePart;
import app.core.MultipartRequest;
import hashing.HashUtil;

import com.fennotro.AppConstants;

public final class EKYCProfileUploadRequest extends MultipartRequest {
    /**
     * The URL and both listeners go straight to MultipartRequest. The helper must reference a live
     * EKYCProfile, because both overrides dereference it.
     */
    public EKYCProfileUploadRequest(EKYCProfile.ProgressDialogHelper progressDialogHelper, String str, Response.Listener listener, Response.ErrorListener errorListener) {
        super(str, listener, errorListener);
        this.activity = progressDialogHelper;
    }

    @Override
    public final Map<String, FilePart> getFileParams() {
        Map<String, FilePart> map = new HashMap<>();
        // One timestamp is taken per call and passed into every file name, so all images in a
        // single upload share it.
        long currentTimeMillis = System.currentTimeMillis();
        // A verified document is skipped even when its image is shown, and an empty ImageView adds
        // nothing, so an empty map means a text-only upload. The cast assumes a BitmapDrawable;
        // any other drawable type throws ClassCastException.
        if (!this.activity.ekycProfile.aadhaarVerified && this.activity.ekycProfile.aadhaarFrontImage.getDrawable() != null) {
            map.put("aadhar_file", new FilePart(InputHelper.concatStringLongString("aadhar_", currentTimeMillis, ".jpg"), this.activity.ekycProfile.compressBitmap(((BitmapDrawable) this.activity.ekycProfile.aadhaarFrontImage.getDrawable()).getBitmap(), "AADHAAR"), "image/jpeg"));
        }
        // The back image has its own verified flag and key, but is compressed with the same
        // AADHAAR label as the front.
        if (!this.activity.ekycProfile.aadhaarBackVerified && this.activity.ekycProfile.aadhaarBackImage.getDrawable() != null) {
            map.put("aadhaar_back_file", new FilePart(InputHelper.concatStringLongString("aadhar_back", currentTimeMillis, ".jpg"), this.activity.ekycProfile.compressBitmap(((BitmapDrawable) this.activity.ekycProfile.aadhaarBackImage.getDrawable()).getBitmap(), "AADHAAR"), "image/jpeg"));
        }
        if (!this.activity.ekycProfile.panVerified && this.activity.ekycProfile.panImage.getDrawable() != null) {
            map.put("pan_file", new FilePart(InputHelper.concatStringLongString("pan_", currentTimeMillis, ".jpg"), this.activity.ekycProfile.compressBitmap(((BitmapDrawable) this.activity.ekycProfile.panImage.getDrawable()).getBitmap(), "PAN"), "image/jpeg"));
        }
        if (!this.activity.ekycProfile.photoVerified && this.activity.ekycProfile.photoImage.getDrawable() != null) {
            map.put("photo_file", new FilePart(InputHelper.concatStringLongString("photo_", currentTimeMillis, ".jpg"), this.activity.ekycProfile.compressBitmap(((BitmapDrawable) this.activity.ekycProfile.photoImage.getDrawable()).getBitmap(), "PHOTO"), "image/jpeg"));
        }
        return map;
    }

    @Override
    public final Map<String, String> getParams() {
        String birthDate;
        // Stays empty when neither preference file holds a stored password.
        String password = "";
        Map<String, String> map = new HashMap<>();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("first_name", this.activity.ekycProfile.firstNameInput.getText().toString().trim());
            jSONObject.put("last_name", this.activity.ekycProfile.lastNameInput.getText().toString().trim());
            try {
                // Converts the entered dd/MM/yyyy date to yyyy-MM-dd, so 05/03/1990 becomes
                // 1990-03-05. SimpleDateFormat is lenient by default, so 31/02/1990 rolls over to
                // 1990-03-03 instead of failing.
                birthDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(this.activity.ekycProfile.birthDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparseable or empty date is sent as an empty string rather than stopping the
                // upload.
                birthDate = "";
            }
            jSONObject.put("date_of_birth", birthDate);
            jSONObject.put("address", this.activity.ekycProfile.addressInput.getText().toString().trim());
            // The city input is sent under the village key.
            jSONObject.put("village", this.activity.ekycProfile.cityInput.getText().toString().trim());
            jSONObject.put("pincode", this.activity.ekycProfile.pinCodeInput.getText().toString().trim());
            jSONObject.put("taluka", this.activity.ekycProfile.talukaInput.getText().toString().trim());
            jSONObject.put("district", this.activity.ekycProfile.districtInput.getText().toString().trim());
            jSONObject.put("state", this.activity.ekycProfile.stateInput.getText().toString().trim());
            jSONObject.put("aadhaar_number", this.activity.ekycProfile.aadharInput.getText().toString().trim());
            jSONObject.put("pan_number", this.activity.ekycProfile.panInput.getText().toString().trim());
            jSONObject.put("business_name", this.activity.ekycProfile.businessNameInput.getText().toString().trim());
            jSONObject.put("gst_number", this.activity.ekycProfile.gstInput.getText().toString().trim());
            // The session credentials come from static fields in AppConstants and AppHelper, so
            // they must be set before getParams runs.
            jSONObject.put("securityToken", AppConstants.securityToken);
            jSONObject.put("comman_token", AppHelper.password);
            jSONObject.put("customer_id", AppHelper.username);
            SharedPreferences sharedPreferences = this.activity.ekycProfile.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            // The google_login_pref entry wins when present, and login_pref is read only
            // otherwise. Each stored value is decrypted before it goes into the payload. If
            // decryption returns null, org.json's put removes the key, so no password field is
            // sent.
            if (sharedPreferences.contains("pass")) {
                password = AppHelper.decryptString(sharedPreferences.getString("pass", ""));
            } else {
                SharedPreferences sharedPreferences2 = this.activity.ekycProfile.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (sharedPreferences2.contains("password")) {
                    password = AppHelper.decryptString(sharedPreferences2.getString("password", ""));
                }
            }
            jSONObject.put("password", password);
        } catch (JSONException e2) {
            // A JSONException leaves the object partly filled, and that partial object is still
            // encrypted and sent below.
            e2.printStackTrace();
        }

        // The whole JSON text is encrypted into a single data parameter, so no field travels as
        // its own form parameter.
        String encryptedData = AppHelper.encryptString(jSONObject.toString());
        // The hash covers the plaintext JSON text, not the encrypted data.
        String sHA512 = HashUtil.sha512(jSONObject.toString());
        map.put("data", encryptedData);
        map.put("hash", sHA512);

        return map;
    }

    /**
     * Gives access to the EKYCProfile screen's inputs, verified flags and compressBitmap, and is
     * assigned once in the constructor.
     */
    public final EKYCProfile.ProgressDialogHelper activity;
}
