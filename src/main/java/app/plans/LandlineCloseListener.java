package app.plans;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.Landline;

/**
 * Closing this dialog also finishes the landline activity.
 */
public final class LandlineCloseListener implements View.OnClickListener { public final b_2 dialog; public final Landline landline;

    public LandlineCloseListener(Landline landline, b_2 dialog) {
        this.landline = landline;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the activity finishes.
        dialog.dismiss();
        landline.finish();
    }
}
