/*
 * Handles the confirm button of a dialog on the add-recipient screen. It closes the dialog, copies
 * the given mobile number into the beneficiary name field, and disables that field with a light
 * gray background so it can't be edited.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.view.View;

import com.sr_plus.R;

public final class MobileConfirmListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final String mobileNumber;
    public final EkoAddRecipient activity;

    public MobileConfirmListener(EkoAddRecipient activity, androidx.appcompat.app.AlertDialog dialog, String mobileNumber) {
        this.activity = activity;
        this.dialog = dialog;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        this.activity.beneficiaryNameField.setText(mobileNumber);
        this.activity.beneficiaryNameField.setEnabled(false);
        this.activity.beneficiaryNameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
