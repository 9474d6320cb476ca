/*
 * Logs a failed Google Play services task by printing the exception's stack trace and does nothing
 * else.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureLogger implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
