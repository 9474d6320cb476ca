package com.fennotro.other_services;

import android.content.Context;

import app.camera2.PreviewSize;
import scanner.ScannerView;

public final class QRScannerView extends ScannerView {
    public QRScannerView(Context context) {
        super(context);
    }

    @Override
    public final PreviewSize createViewFinderView(Context context) {
        return new RetailerQRScanner.ViewFinderOverlay(context);
    }
}
