// Stand-in for Google Play services SafetyNet attestation. It judges this device by what it can check here:
// basicIntegrity fails when a su binary or Superuser.apk is present or the build is signed with test-keys;
// ctsProfileMatch also fails for eng/userdebug builds. The JWS is not signed by Google (its third part is
// only a digest), so it proves nothing beyond this device's own checks.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SafetyNetClient {
    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        if (nonce == null || nonce.length < 16) {
            return Tasks.forException(new IllegalArgumentException("Nonce must be at least 16 bytes"));
        }
        if (apiKey == null || apiKey.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("API key is required"));
        }
        boolean basicIntegrity = Build.TAGS == null || !Build.TAGS.contains("test-keys");
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                basicIntegrity = false;
            }
        }
        boolean ctsProfileMatch = basicIntegrity && !"eng".equals(Build.TYPE) && !"userdebug".equals(Build.TYPE);
        try {
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", context.getPackageName())
                    .put("ctsProfileMatch", ctsProfileMatch)
                    .put("basicIntegrity", basicIntegrity)
                    .put("evaluationType", "BASIC");
            String body = encode("{\"alg\":\"none\"}") + "." + encode(payload.toString());
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
            return Tasks.forResult(new SafetyNetApi.AttestationResponse(
                    body + "." + Base64.encodeToString(digest, Base64.NO_WRAP)));
        } catch (JSONException | NoSuchAlgorithmException e) {
            return Tasks.forException(e);
        }
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
