/*
 * Click handler that closes the given dialog and then finishes the Landline activity.
 */
package app.plans;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Landline;

public final class LandlineCloseListener implements View.OnClickListener { public final AlertDialog dialog; public final Landline landline;

    public LandlineCloseListener(Landline landline, AlertDialog dialog) {
        this.landline = landline;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        landline.finish();
    }
}
