/*
 * Builds the multipart request that submits an edited member. getParams gathers the form fields,
 * the selected package id, app tokens, the customer id and the stored password into a map in which
 * keys and values are both encrypted. getFileParams adds a JPEG part for each document or photo
 * image that is unlocked and has a drawable. Both read live view state from the activity reached
 * through the progress-dialog helper, so they take the form as it is when the request asks for
 * them.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.Response;
import com.fennotro.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.core.AppHelper;
import app.core.FilePart;
import app.core.MultipartRequest;
import app.click.InputHelper;

public final class EditMemberUploadRequest extends MultipartRequest {
    public final EditMember.ProgressDialogHelper editMember;

    /**
     * s goes unchanged to MultipartRequest as its first argument, and the two listeners receive
     * the response or the error.
     */
    public EditMemberUploadRequest(final EditMember.ProgressDialogHelper editMember, final String s, final Response.Listener listener, final Response.ErrorListener errorListener) {
        super(s, listener, errorListener);
        this.editMember = editMember;
    }

    @Override
    public Map<String, String> getParams() {
        // Stays empty when neither preference file holds a password, and is still sent, encrypted,
        // in that case.
        String password = "";
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        // The member being edited is sent under downline_customer, while customer_id below carries
        // the logged-in username.
        hashMap.put(AppHelper.encryptString("downline_customer"), AppHelper.encryptString(this.editMember.activity.memberId));
        // Each call stores the field's text under the given key and returns the encrypted next key
        final String businessNameKey = AppHelper.encryptString("business_name");
        // businessNameInput supplies the value for business_name, and the call hands back the key
        // for gst_number, which the next line fills from gstNumberInput.
        final String gstNumberKey = InputHelper.putEncodedParam(this.editMember.activity.businessNameInput, hashMap, businessNameKey, "gst_number");
        final String firstNameKey = InputHelper.putEncodedParam(this.editMember.activity.gstNumberInput, hashMap, gstNumberKey, "first_name");
        // Ends this chain: the key returned for last_name is put directly with the trimmed,
        // encrypted last name text.
        hashMap.put(InputHelper.putEncodedParam(this.editMember.activity.firstNameInput, hashMap, firstNameKey, "last_name"), AppHelper.encryptString(this.editMember.activity.lastNameInput.getText().toString().trim()));
        String birthDate;
        try {
            // The displayed dd/MM/yyyy date is reformatted for the server, so "05/03/2001" becomes
            // "2001-03-05".
            final Date parse = new SimpleDateFormat("dd/MM/yyyy").parse(this.editMember.activity.birthDateInput.getText().toString().trim());
            birthDate = new SimpleDateFormat("yyyy-MM-dd").format(parse);
        } catch (final ParseException ex) {
            ex.printStackTrace();
            // An empty or unparsable field sends an empty date_of_birth instead of failing the
            // request.
            birthDate = "";
        }
        hashMap.put(AppHelper.encryptString("date_of_birth"), AppHelper.encryptString(birthDate));
        final String addressKey = AppHelper.encryptString("address");
        final String villageKey = InputHelper.putEncodedParam(this.editMember.activity.addressInput, hashMap, addressKey, "village");
        // cityInput supplies the value for the village key returned by the previous call.
        final String pincodeKey = InputHelper.putEncodedParam(this.editMember.activity.cityInput, hashMap, villageKey, "pincode");
        final String talukaKey = InputHelper.putEncodedParam(this.editMember.activity.pincodeInput, hashMap, pincodeKey, "taluka");
        final String districtKey = InputHelper.putEncodedParam(this.editMember.activity.talukaInput, hashMap, talukaKey, "district");
        final String stateKey = InputHelper.putEncodedParam(this.editMember.activity.districtInput, hashMap, districtKey, "state");
        // packageIdText is filled by the package list dialog rather than typed by the user.
        hashMap.put(InputHelper.putEncodedParam(this.editMember.activity.stateInput, hashMap, stateKey, "package_id"), AppHelper.encryptString(this.editMember.activity.packageIdText.getText().toString().trim()));
        final String aadhaarNumberKey = AppHelper.encryptString("aadhaar_number");
        final String panNumberKey = InputHelper.putEncodedParam(this.editMember.activity.aadharNumberInput, hashMap, aadhaarNumberKey, "pan_number");
        // The last chained key, securityToken, carries the app constant rather than a field value.
        hashMap.put(InputHelper.putEncodedParam(this.editMember.activity.panNumberInput, hashMap, panNumberKey, "securityToken"), AppHelper.encryptString(AppConstants.SECURITY_TOKEN));
        hashMap.put(AppHelper.encryptString("comman_token"), AppHelper.encryptString(AppHelper.commonToken));
        hashMap.put(AppHelper.encryptString("customer_id"), AppHelper.encryptString(AppHelper.username));
        final SharedPreferences sharedPreferences = this.editMember.activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        String encrypted;
        // The password lookup prefers the pass entry in google_login_pref and falls back to
        // password in login_pref. Both are stored encrypted, are decrypted here and are encrypted
        // again for the request.
        if (sharedPreferences.contains("pass")) {
            encrypted = sharedPreferences.getString("pass", "");
            password = AppHelper.decryptString(encrypted);
        } else {
            final SharedPreferences sharedPreferences2 = this.editMember.activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            if (sharedPreferences2.contains("password")) {
                encrypted = sharedPreferences2.getString("password", "");
                password = AppHelper.decryptString(encrypted);
            }
        }
        hashMap.put(AppHelper.encryptString("password"), AppHelper.encryptString(password));
        return hashMap;
    }

    @Override
    public Map<String, FilePart> getFileParams() {
        final HashMap<String, FilePart> hashMap = new HashMap<String, FilePart>();
        // A single timestamp is taken once and passed into every file name built below.
        final long currentTimeMillis = System.currentTimeMillis();
        // A locked image is not added. An unlocked one is added only if its ImageView has a
        // drawable, which must be a BitmapDrawable for the cast to succeed.
        if (!this.editMember.activity.aadhaarLocked) {
            if (this.editMember.activity.aadhaarImage.getDrawable() != null) {
                final Bitmap bitmap = ((BitmapDrawable) this.editMember.activity.aadhaarImage.getDrawable()).getBitmap();
                hashMap.put("aadhar_file", new FilePart(InputHelper.concatStringLongString("aadhar_", currentTimeMillis, ".jpg"), this.editMember.activity.bitmapToBytes(bitmap, "AADHAAR"), "image/jpeg"));
            }
        }
        if (!this.editMember.activity.aadhaarBackLocked) {
            if (this.editMember.activity.aadhaarBackImage.getDrawable() != null) {
                final Bitmap bitmap2 = ((BitmapDrawable) this.editMember.activity.aadhaarBackImage.getDrawable()).getBitmap();
                // The front and back Aadhaar images both use the AADHAAR mode in bitmapToBytes but
                // are sent under different part names.
                hashMap.put("aadhaar_back_file", new FilePart(InputHelper.concatStringLongString("aadhar_back", currentTimeMillis, ".jpg"), this.editMember.activity.bitmapToBytes(bitmap2, "AADHAAR"), "image/jpeg"));
            }
        }
        if (!this.editMember.activity.panLocked) {
            if (this.editMember.activity.panImage.getDrawable() != null) {
                final Bitmap bitmap3 = ((BitmapDrawable) this.editMember.activity.panImage.getDrawable()).getBitmap();
                hashMap.put("pan_file", new FilePart(InputHelper.concatStringLongString("pan_", currentTimeMillis, ".jpg"), this.editMember.activity.bitmapToBytes(bitmap3, "PAN"), "image/jpeg"));
            }
        }
        if (!this.editMember.activity.photoLocked) {
            if (this.editMember.activity.photoImage.getDrawable() != null) {
                final Bitmap bitmap4 = ((BitmapDrawable) this.editMember.activity.photoImage.getDrawable()).getBitmap();
                hashMap.put("photo_file", new FilePart(InputHelper.concatStringLongString("photo_", currentTimeMillis, ".jpg"), this.editMember.activity.bitmapToBytes(bitmap4, "PHOTO"), "image/jpeg"));
            }
        }
        // The map is empty when every image is locked or has no drawable.
        return hashMap;
    }
}
