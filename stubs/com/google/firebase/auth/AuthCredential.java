// Stand-in for Firebase Authentication (not served by Maven): base of the credentials.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
