/*
 * Firebase task failure listener that only prints the stack trace; FirebaseLoginHandler attaches
 * it to the token fetch.
 */
package app.core;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public final class TokenFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(@NonNull Exception e) {
        e.printStackTrace();
    }
}
