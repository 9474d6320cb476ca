/*
 * Handles a successful SafetyNet attestation. It pulls the payload out of the JWS result and reads
 * the ctsProfileMatch and basicIntegrity flags. It then either continues start-up through
 * MainActivity.initAndCheckAppStatus or shows the exit dialog.
 */
package com.fennotro;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnSuccessListener;

public final class AttestationSuccessListener implements OnSuccessListener {
    public final MainActivity activity;

    public AttestationSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object o) {
        SafetyNetApi.AttestationResponse response = (SafetyNetApi.AttestationResponse) o;
        MainActivity activity = this.activity;

        String result = null;
        String jwsResult = response.getJwsResult();
        char separator = '.';
        int expected = 3;
        // The payload is the middle, Base64-encoded part of the JWS
        if (jwsResult != null) {
            // split takes a regex, so the dot is escaped; a token a.b.c yields three parts, and b
            // is the one decoded.
            String[] parts = jwsResult.split("\\" + separator);
            // A null jwsResult or any other part count leaves result null.
            if (parts.length == expected) {
                result = new String(Base64.decode(parts[1], Base64.URL_SAFE));
            }
        }
        try {
            JSONObject object = new JSONObject(result);
            // getBoolean throws JSONException if a flag is missing or not a boolean; the catch
            // below only logs it, so neither start-up nor the exit dialog follows.
            boolean ctsProfileMatch = object.getBoolean("ctsProfileMatch");
            boolean basicIntegrity = object.getBoolean("basicIntegrity");
            if (ctsProfileMatch && basicIntegrity) {
                MainActivity.initAndCheckAppStatus(this.activity);
            } else {
                activity.showExitDialog("Your device is rooted/tampered. Application does not support rooted/tampered devices.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
