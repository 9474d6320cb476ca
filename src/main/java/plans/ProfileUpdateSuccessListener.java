package plans;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Electricity;

/** OK of the bill-paid dialog: dismisses it and closes the electricity screen. */
public final class ProfileUpdateSuccessListener implements View.OnClickListener {
    public final Electricity electricity;
    public final AlertDialog dialog;

    public ProfileUpdateSuccessListener(Electricity electricity, AlertDialog dialog) {
        this.electricity = electricity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before finish so its window is not left attached to an activity
        // that is closing.
        dialog.dismiss();
        electricity.finish();
    }
}
