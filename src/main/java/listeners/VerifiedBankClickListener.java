package listeners;

import android.view.View;

import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;
import com.sr_plus.R;

/**
 * OK on Instant Pay's verified-account dialog: closes it and puts the account holder's name in
 * the beneficiary name field, locked.
 */
public final class VerifiedBankClickListener implements View.OnClickListener {
    public final INSTPayAddBeneficiary activity;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final String name;

    public VerifiedBankClickListener(INSTPayAddBeneficiary activity, androidx.appcompat.app.AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // Filled before locking; disabled so the verified name cannot be edited, and the grey box
        // marks it as locked.
        activity.beneficiaryNameInput.setText(name);
        activity.beneficiaryNameInput.setEnabled(false);
        activity.beneficiaryNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
