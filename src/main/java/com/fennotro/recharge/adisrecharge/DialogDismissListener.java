/*
 * Dismisses whichever dialog delivers the button click, so one stateless instance can serve any
 * dialog's button.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
