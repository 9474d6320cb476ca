/*
 * Replaces the ZXing scanner's default viewfinder with RetailerQRScanner's overlay, so the camera
 * preview draws that custom square frame.
 */
package com.fennotro.other_services;

import android.content.Context;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class QRScannerView extends ZXingScannerView {
    public QRScannerView(Context context) {
        super(context);
    }

    @Override
    public final IViewFinder createViewFinderView(Context context) {
        return new RetailerQRScanner.ViewFinderOverlay(context);
    }
}
