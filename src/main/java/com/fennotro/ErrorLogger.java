/*
 * Task failure listener that prints the exception's stack trace and does nothing else.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnFailureListener;

public final class ErrorLogger implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
