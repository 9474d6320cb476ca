/*
 * Builds the multipart profile update from the ProfileNew screen's current state. getFileParams
 * attaches a compressed JPEG for each document image that is not locked and has a drawable.
 * getParams sends every text field, session token and the stored password as its own form
 * parameter, with both name and value passed through AppHelper.encryptString and no hash added.
 * Both methods read the screen when they are called, not when the request is built.
 */
package com.fennotro.profile;

import app.click.InputHelper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;

import app.core.AppHelper;
import app.core.FilePart;
import app.core.MultipartRequest;

import com.fennotro.AppConstants;

public final class ProfileUpdateRequest extends MultipartRequest {
    /**
     * Gives access to the ProfileNew screen's inputs, lock flags and compressBitmap, and is
     * assigned once in the constructor.
     */
    public final ProfileNew.ProgressDialogHelper outer;

    @Override
    public final Map<String, FilePart> getFileParams() {
        Map<String, FilePart> map = new HashMap<>();
        // One timestamp per call is shared by every file name in this upload.
        long currentTimeMillis = System.currentTimeMillis();
        // A locked image is skipped even when shown, and an empty ImageView adds nothing. The cast
        // throws ClassCastException if the view holds anything other than a BitmapDrawable.
        if (!this.outer.profileNew.aadhaarFrontLocked && this.outer.profileNew.aadhaarImage.getDrawable() != null) {
            map.put("aadhar_file", new FilePart(InputHelper.concatStringLongString("aadhar_", currentTimeMillis, ".jpg"), this.outer.profileNew.compressBitmap(((BitmapDrawable) this.outer.profileNew.aadhaarImage.getDrawable()).getBitmap(), "AADHAAR"), "image/jpeg"));
        }
        // The back image has its own lock flag and key, but is compressed with the same AADHAAR
        // label as the front.
        if (!this.outer.profileNew.aadhaarBackLocked && this.outer.profileNew.aadhaarBackImage.getDrawable() != null) {
            map.put("aadhaar_back_file", new FilePart(InputHelper.concatStringLongString("aadhar_back", currentTimeMillis, ".jpg"), this.outer.profileNew.compressBitmap(((BitmapDrawable) this.outer.profileNew.aadhaarBackImage.getDrawable()).getBitmap(), "AADHAAR"), "image/jpeg"));
        }
        if (!this.outer.profileNew.panLocked && this.outer.profileNew.panImage.getDrawable() != null) {
            map.put("pan_file", new FilePart(InputHelper.concatStringLongString("pan_", currentTimeMillis, ".jpg"), this.outer.profileNew.compressBitmap(((BitmapDrawable) this.outer.profileNew.panImage.getDrawable()).getBitmap(), "PAN"), "image/jpeg"));
        }
        if (!this.outer.profileNew.photoLocked && this.outer.profileNew.photoImage.getDrawable() != null) {
            map.put("photo_file", new FilePart(InputHelper.concatStringLongString("photo_", currentTimeMillis, ".jpg"), this.outer.profileNew.compressBitmap(((BitmapDrawable) this.outer.profileNew.photoImage.getDrawable()).getBitmap(), "PHOTO"), "image/jpeg"));
        }
        return map;
    }

    @Override
    public final Map<String, String> getParams() {
        String birthDate;
        // Stays empty when neither preference file holds a stored password.
        String password = "";
        Map<String, String> map = new HashMap<>();
        // Every key and value is encrypted separately, so the parameter names sent are ciphertext
        // as well as the values.
        map.put(AppHelper.encryptString("first_name"), AppHelper.encryptString(this.outer.profileNew.firstNameInput.getText().toString().trim()));
        map.put(AppHelper.encryptString("last_name"), AppHelper.encryptString(this.outer.profileNew.lastNameInput.getText().toString().trim()));
        try {
            // Turns dd/MM/yyyy into yyyy-MM-dd, so 05/03/1990 becomes 1990-03-05. With lenient
            // parsing, 31/02/1990 becomes 1990-03-03.
            birthDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(this.outer.profileNew.birthDateInput.getText().toString().trim()));
        } catch (ParseException e) {
            e.printStackTrace();
            // A bad or empty date becomes an empty string, which is still encrypted and sent.
            birthDate = "";
        }
        map.put(AppHelper.encryptString("date_of_birth"), AppHelper.encryptString(birthDate));
        map.put(AppHelper.encryptString("address"), AppHelper.encryptString(this.outer.profileNew.addressInput.getText().toString().trim()));
        // The city input is sent under the village key.
        map.put(AppHelper.encryptString("village"), AppHelper.encryptString(this.outer.profileNew.cityInput.getText().toString().trim()));
        map.put(AppHelper.encryptString("pincode"), AppHelper.encryptString(this.outer.profileNew.pinCodeInput.getText().toString().trim()));
        map.put(AppHelper.encryptString("taluka"), AppHelper.encryptString(this.outer.profileNew.talukaInput.getText().toString().trim()));
        map.put(AppHelper.encryptString("district"), AppHelper.encryptString(this.outer.profileNew.districtInput.getText().toString().trim()));
        map.put(AppHelper.encryptString("state"), AppHelper.encryptString(this.outer.profileNew.stateInput.getText().toString().trim()));
        map.put(AppHelper.encryptString("aadhaar_number"), AppHelper.encryptString(this.outer.profileNew.aadhaarNumberInput.getText().toString().trim()));
        map.put(AppHelper.encryptString("pan_number"), AppHelper.encryptString(this.outer.profileNew.panNumberInput.getText().toString().trim()));
        map.put(AppHelper.encryptString("business_name"), AppHelper.encryptString(this.outer.profileNew.businessNameInput.getText().toString().trim()));
        map.put(AppHelper.encryptString("gst_number"), AppHelper.encryptString(this.outer.profileNew.gstInput.getText().toString().trim()));
        // The session credentials are read from static fields, so they must be set before
        // getParams runs.
        map.put(AppHelper.encryptString("securityToken"), AppHelper.encryptString(AppConstants.securityToken));
        map.put(AppHelper.encryptString("comman_token"), AppHelper.encryptString(AppHelper.password));
        map.put(AppHelper.encryptString("customer_id"), AppHelper.encryptString(AppHelper.username));
        SharedPreferences sharedPreferences = this.outer.profileNew.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("pass")) {
            // The google_login_pref value is preferred, and login_pref is read only when it is
            // absent. Each value is decrypted here and then encrypted again for the request.
            password = AppHelper.decryptString(sharedPreferences.getString("pass", ""));
        } else {
            SharedPreferences sharedPreferences2 = this.outer.profileNew.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            if (sharedPreferences2.contains("password")) {
                password = AppHelper.decryptString(sharedPreferences2.getString("password", ""));
            }
        }
        // The password parameter is put on every call, even when no stored password was found and
        // the value is empty.
        map.put(AppHelper.encryptString("password"), AppHelper.encryptString(password));
        return map;
    }

    /**
     * The URL and both listeners go straight to MultipartRequest. The helper must reference a live
     * ProfileNew, because both overrides dereference it.
     */
    public ProfileUpdateRequest(ProfileNew.ProgressDialogHelper progressDialogHelper, String str, Response.Listener listener, Response.ErrorListener errorListener) {
        super(str, listener, errorListener);
        this.outer = progressDialogHelper;
    }
}
