/*
 * A ZXing scanner view whose only change is to draw BarcodeScanner.ViewFinder in place of the
 * library's default finder.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Context;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class ScannerView extends ZXingScannerView {

    public ScannerView(final Context context) {
        super(context);
    }

    @Override
    public IViewFinder createViewFinderView(Context context) {
        return new BarcodeScanner.ViewFinder(context);
    }
}
