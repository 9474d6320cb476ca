// Stand-in for Firebase phone sign-in (not served by Maven). No SMS is sent: a number is accepted when it
// looks like one, onCodeSent follows on the main thread, and the code that counts is the one a test hands
// over with deliverCode(number, code) (until then no code is right).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> numbers = new HashMap<>();
    private static int sent;

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** Test hook: the code the SMS to this number (as "+91...") would carry. */
    public static synchronized void deliverCode(String phoneNumber, String code) {
        codes.put(phoneNumber, code);
    }

    static synchronized String codeFor(String phoneNumber) {
        return codes.get(phoneNumber);
    }

    static synchronized String phoneOf(String verificationId) {
        return numbers.get(verificationId);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{7,14}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String verificationId;
        synchronized (PhoneAuthProvider.class) {
            verificationId = "verification-" + (++sent);
            numbers.put(verificationId, phoneNumber);
        }
        // Timeout and resend token are ignored: onCodeAutoRetrievalTimeOut and
        // onVerificationCompleted never fire here, unlike Firebase.
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }
}
