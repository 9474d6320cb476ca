/*
 * Fetches the device's Firebase Cloud Messaging token, sends it encrypted to the server, and on a
 * successful reply moves from the calling screen to the home or PIN screen. checkFirebaseToken
 * must run first, because it stores the context and activity that onResponse later uses. When a
 * stored token differs from the fresh one, the user is logged out instead of the token being sent.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;

import java.util.HashMap;

import core.ApiUrls;

public final class FirebaseLoginHandler implements ResponseListener {

    public Context context;
    public Activity activity;
    /**
     * isFromNotification has no default; both constructors set it, and onResponse unboxes it.
     */
    public Boolean isNewUser = false, isFromNotification;
    public String storedToken = "";

    /**
     * Leaves storedToken empty, so the token is always sent without a comparison.
     */
    public FirebaseLoginHandler(Boolean isNewUser, Boolean isFromNotification) {
        this.isNewUser = isNewUser;
        this.isFromNotification = isFromNotification;
    }

    /**
     * isNewUser stays false here, so routing after the reply depends on the notification flag and
     * the saved PIN setting.
     */
    public FirebaseLoginHandler(Boolean isFromNotification, String firebaseToken) {
        this.isFromNotification = isFromNotification;
        this.storedToken = firebaseToken;
    }

    public final void checkFirebaseToken(Context c, Activity a) {
        this.context = c;
        this.activity = a;

        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // If the token can't be fetched, this goes straight to home without contacting
                    // the server.
                    if (!task.isSuccessful()) {
                        Intent intent = new Intent(c, HomeActivity.class);
                        c.startActivity(intent);
                        a.finish();
                        return;
                    }
                    String firebaseToken = task.getResult();
                    HashMap<String, String> data = new HashMap<>();
                    // An empty stored token or the text "null" counts as no token, so the fresh
                    // token is sent without a comparison.
                    if (storedToken.equals("") || storedToken.equals("null")) {
                        data.put("firebase_token", AppHelper.encryptString(firebaseToken));
                        ApiRequest apiRequest = new ApiRequest(c, a, ApiUrls.FIREBASE_TOKEN_URL, data, FirebaseLoginHandler.this, false);
                        apiRequest.sendRequest();
                    } else {
                        // A changed token ends the session; logout restarts the app, so no request
                        // is sent.
                        if (!storedToken.equals(firebaseToken)) {
                            AppHelper.logout(c);
                            return;
                        }
                        data.put("firebase_token", AppHelper.encryptString(firebaseToken));
                        ApiRequest apiRequest = new ApiRequest(c, a, ApiUrls.FIREBASE_TOKEN_URL, data, FirebaseLoginHandler.this, false);
                        apiRequest.sendRequest();
                    }
                }
            }).addOnFailureListener(new TokenFailureListener());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // An error reply does nothing here and leaves the current screen open.
        if (!isError) {
            if (isFromNotification) {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("IsNotification", isFromNotification);
                context.startActivity(intent);
                activity.finish();
            } else if (isNewUser) {
                Intent intent = new Intent(context, HomeActivity.class);
                context.startActivity(intent);
                activity.finish();
            } else {
                SharedPreferences sharedPreferences = context.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
                // If the key is present and true, EnterPIN opens without this activity being
                // finished; if it is present and false, home opens. If the key is absent, EnterPIN
                // also opens.
                if (sharedPreferences.contains("login_pin")) {
                    Boolean is_login_pin = sharedPreferences.getBoolean("login_pin", false);
                    if (is_login_pin) {
                        Intent intent = new Intent(context, EnterPIN.class);
                        intent.putExtra("isLogin", true);
                        context.startActivity(intent);

                        return;
                    }
                    Intent intent = new Intent(context, HomeActivity.class);
                    context.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(context, EnterPIN.class);
                    intent.putExtra("isLogin", true);
                    context.startActivity(intent);
                }
            }
        }
    }
}
