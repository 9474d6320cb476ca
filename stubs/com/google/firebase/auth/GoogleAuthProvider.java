// Stand-in for Firebase Authentication (not served by Maven): the credential of a Google account's id token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Both tokens are ignored here, unlike Firebase.
        return new AuthCredential() {
        };
    }
}
