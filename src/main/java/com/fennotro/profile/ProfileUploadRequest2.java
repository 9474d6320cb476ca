/*
 * Builds the multipart profile update request from the form held by the loading dialog's activity.
 * The file parts carry each KYC document image that is not locked and has a picture, compressed to
 * JPEG under its own key. The text parameters gather the trimmed form fields, the converted birth
 * date, optional KYC location and time, static tokens and the stored password into one JSON
 * object. That object goes out as a single encrypted "data" field next to a SHA-512 "hash" of the
 * same plain text.
 */
package com.fennotro.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppHelper;
import app.core.FilePart;
import app.core.MultipartRequest;
import hashing.HashUtil;
import app.click.InputHelper;

import com.fennotro.AppConstants;

public final class ProfileUploadRequest2 extends MultipartRequest {
    /**
     * Holds the activity whose views, lock flags and preferences both overridden methods read when
     * the request is built.
     */
    public final Profile1.LoadingDialog source;

    public ProfileUploadRequest2(Profile1.LoadingDialog loadingDialog, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.source = loadingDialog;
    }

    /**
     * Returns an empty map when every document is locked or has no image, so the request then
     * carries no files.
     */
    @Override
    public Map<String, FilePart> getFileParams() {
        HashMap hashMap = new HashMap();
        // The clock is read once and passed to every part name, so all files in one request share
        // the same timestamp.
        long currentTimeMillis = System.currentTimeMillis();
        // Only documents that are not already uploaded and have an image selected are sent
        if (!this.source.activity.aadhaarFrontLocked && this.source.activity.aadhaarFrontImage.getDrawable() != null) {
            // The drawable must be a BitmapDrawable, because any other kind would make this cast
            // throw.
            Bitmap bitmap = ((BitmapDrawable) this.source.activity.aadhaarFrontImage.getDrawable()).getBitmap();
            // Front and back Aadhaar images both use the same "AADHAAR" label for compression but
            // go under different keys.
            hashMap.put("aadhar_file", new FilePart(InputHelper.concatStringLongString("aadhar_", currentTimeMillis, ".jpg"), this.source.activity.compressImage(bitmap, "AADHAAR"), "image/jpeg"));
        }
        if (!this.source.activity.aadhaarBackLocked && this.source.activity.aadhaarBackImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.source.activity.aadhaarBackImage.getDrawable()).getBitmap();
            hashMap.put("aadhaar_back_file", new FilePart(InputHelper.concatStringLongString("aadhar_back", currentTimeMillis, ".jpg"), this.source.activity.compressImage(bitmap, "AADHAAR"), "image/jpeg"));
        }
        if (!this.source.activity.panLocked && this.source.activity.panImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.source.activity.panImage.getDrawable()).getBitmap();
            hashMap.put("pan_file", new FilePart(InputHelper.concatStringLongString("pan_", currentTimeMillis, ".jpg"), this.source.activity.compressImage(bitmap, "PAN"), "image/jpeg"));
        }
        if (!this.source.activity.photoLocked && this.source.activity.photoImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.source.activity.photoImage.getDrawable()).getBitmap();
            hashMap.put("photo_file", new FilePart(InputHelper.concatStringLongString("photo_", currentTimeMillis, ".jpg"), this.source.activity.compressImage(bitmap, "PHOTO"), "image/jpeg"));
        }
        if (!this.source.activity.bankLocked && this.source.activity.bankDocumentImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.source.activity.bankDocumentImage.getDrawable()).getBitmap();
            hashMap.put("bank_document", new FilePart(InputHelper.concatStringLongString("bank_", currentTimeMillis, ".jpg"), this.source.activity.compressImage(bitmap, "BANK DOCUMENT"), "image/jpeg"));
        }
        return hashMap;
    }

    @Override
    public Map<String, String> getParams() {
        // Starts empty so that an empty password is sent when neither preference file stores one.
        String password = "";
        HashMap hashMap = new HashMap();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("first_name", this.source.activity.firstNameInput.getText().toString().trim());
            jSONObject.put("last_name", this.source.activity.lastNameInput.getText().toString().trim());
            try {
                String birthDate = this.source.activity.birthDateInput.getText().toString().trim();
                // Converts day-first input to ISO order, so 25/12/1990 becomes 1990-12-25. Since
                // SimpleDateFormat is lenient by default, 31/02/1990 rolls over to 1990-03-03
                // rather than failing.
                String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(birthDate));
                jSONObject.put("date_of_birth", formattedDate);
            } catch (ParseException e) {
                // Text that cannot be parsed, an empty field for example, is sent as an empty date
                // and does not abort the request.
                e.printStackTrace();
                jSONObject.put("date_of_birth", "");
            }
            jSONObject.put("address", this.source.activity.addressInput.getText().toString().trim());
            jSONObject.put("village", this.source.activity.cityInput.getText().toString().trim());
            jSONObject.put("pincode", this.source.activity.pinCodeInput.getText().toString().trim());
            jSONObject.put("taluka", this.source.activity.talukaInput.getText().toString().trim());
            jSONObject.put("district", this.source.activity.districtInput.getText().toString().trim());
            jSONObject.put("state", this.source.activity.stateInput.getText().toString().trim());
            jSONObject.put("aadhaar_number", this.source.activity.aadharInput.getText().toString().trim());
            jSONObject.put("pan_number", this.source.activity.panInput.getText().toString().trim());
            jSONObject.put("business_name", this.source.activity.businessNameInput.getText().toString().trim());
            jSONObject.put("gst_number", this.source.activity.gstInput.getText().toString().trim());
            // Location and time go out only with a newly attached photo, and each key is left out
            // entirely when its text is blank.
            if (!this.source.activity.photoLocked && this.source.activity.photoImage.getDrawable() != null) {
                if (!this.source.activity.locationText.getText().toString().trim().equals("")) {
                    jSONObject.put("kyc_location", this.source.activity.locationText.getText().toString().trim());
                }
                if (!this.source.activity.timeText.getText().toString().trim().equals("")) {
                    jSONObject.put("kyc_time", this.source.activity.timeText.getText().toString().trim());
                }
            }
            // Session values are read from static fields when the request is built, not when it is
            // created.
            jSONObject.put("securityToken", AppConstants.securityToken);
            jSONObject.put("comman_token", AppHelper.commonToken);
            jSONObject.put("customer_id", AppHelper.customerId);
            // The stored password is kept encrypted and is decrypted before being sent
            SharedPreferences googleLoginPreferences = this.source.activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            // The Google login preference is checked first, so when both files hold a password the
            // one stored there is used.
            if (googleLoginPreferences.contains("pass")) {
                password = AppHelper.decrypt(googleLoginPreferences.getString("pass", ""));
            } else {
                SharedPreferences loginPreferences = this.source.activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (loginPreferences.contains("password")) {
                    password = AppHelper.decrypt(loginPreferences.getString("password", ""));
                }
            }
            // If decryption gave null, org.json's put removes the key, and the password field is
            // then absent rather than empty.
            jSONObject.put("password", password);
        } catch (JSONException e) {
            // A JSON failure stops filling the remaining fields, but the partly built object is
            // still encrypted and sent below.
            e.printStackTrace();
        }
        // The whole JSON text becomes one encrypted field, so the server receives no separate
        // plain form parameters.
        hashMap.put("data", AppHelper.encrypt(jSONObject.toString()));
        // The hash is taken over the same unencrypted text that was encrypted, because the object
        // does not change between the two toString calls.
        hashMap.put("hash", HashUtil.sha512(jSONObject.toString()));
        return hashMap;
    }
}
