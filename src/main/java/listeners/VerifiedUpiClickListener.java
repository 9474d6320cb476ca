package listeners;

import android.view.View;

import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;
import com.sr_plus.R;

/**
 * OK on Instant Pay's verified-UPI dialog: closes it and puts the account holder's name in
 * the UPI account name field, locked.
 */
public final class VerifiedUpiClickListener implements View.OnClickListener {
    public final INSTPayAddBeneficiary activity;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final String name;

    public VerifiedUpiClickListener(INSTPayAddBeneficiary activity, androidx.appcompat.app.AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // Filled before locking; disabled so the verified name cannot be edited, and the grey box
        // marks it locked.
        activity.upiAccountNameInput.setText(name);
        activity.upiAccountNameInput.setEnabled(false);
        activity.upiAccountNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
