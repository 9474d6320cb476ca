package com.fennotro;

import s6.OnFailureListener;

public final class FailureLogger implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
