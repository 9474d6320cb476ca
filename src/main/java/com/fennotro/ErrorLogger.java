package com.fennotro;

public final class ErrorLogger implements s6.d_2 {
    @Override
    public final void c(Exception e) {
        e.printStackTrace();
    }
}
