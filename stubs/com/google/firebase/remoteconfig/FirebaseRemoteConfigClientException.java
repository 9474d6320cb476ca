// Stand-in for Firebase Remote Config (not served by Maven): a fetch that failed on this side (e.g. no network).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigClientException extends FirebaseRemoteConfigException {
    public FirebaseRemoteConfigClientException(String detailMessage) {
        super(detailMessage);
    }
}
