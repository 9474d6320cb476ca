/*
 * Click handler that closes the PopupWindow it was given, whichever view inside the popup was
 * clicked.
 */
package com.fennotro;

import android.view.View;
import android.widget.PopupWindow;

public final class DismissPopupClickListener implements View.OnClickListener {

    public final PopupWindow popupWindow;

    public DismissPopupClickListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        popupWindow.dismiss();
    }
}
