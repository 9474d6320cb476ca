// Stand-in for Firebase Authentication (not served by Maven): the outcome of a sign-in.
package com.google.firebase.auth;

/**
 * No getUser here, unlike Firebase's AuthResult.
 */
public interface AuthResult {
}
