package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Context;

import app.camera2.h_2;

import zg.a_2;

public final class ScannerView extends a_2 {

    public ScannerView(final Context context) {
        super(context);
    }

    @Override
    public h_2 a(Context context) {
        return new BarcodeScanner.ViewFinder(context);
    }
}
