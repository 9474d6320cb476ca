package com.fennotro;

/**
 * Failure callback for the update-info task. It only logs and does not fall back to another check.
 */
public final class FailureLogger implements i8.b_2 {

    @Override
    public void c(Exception ex) {
        ex.printStackTrace();
    }
}
