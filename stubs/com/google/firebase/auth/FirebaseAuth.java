// Stand-in for Firebase Authentication (not served by Maven): signs in with a phone credential whose code
// matches the one a test handed to PhoneAuthProvider.deliverCode; any other code is refused.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            String number = PhoneAuthProvider.phoneOf(phone.verificationId);
            String sent = number == null ? null : PhoneAuthProvider.codeFor(number);
            if (sent != null && sent.equals(phone.getSmsCode())) {
                return Tasks.forResult(new AuthResult() { });
            }
        }
        // Google and other non-phone credentials fail here, unlike real Firebase.
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                "The sms verification code used to create the phone auth credential is invalid."));
    }
}
