/*
 * Fills in the add-beneficiary form when a bank is picked from the suggestion list. It copies the
 * bank's id and IFSC into their fields, then shows or hides the verification and IFSC-required
 * views from the bank's flags.
 */
package com.fennotro.money_transfer.dmt;

import android.view.View;
import android.widget.AdapterView;

import app.core.MoneyTransferBank;

public final class BeneficiarySuggestionClickListener implements AdapterView.OnItemClickListener {
    public final DMTAddBeneficiary beneficiary;

    public BeneficiarySuggestionClickListener(DMTAddBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The item is read from the bank field's own adapter at the clicked position, so the
        // position must index that adapter's current list.
        MoneyTransferBank bank = (MoneyTransferBank) beneficiary.bankField.getAdapter().getItem(i);
        beneficiary.bankIdView.setText(bank.bankId);
        beneficiary.ifscField.setText(bank.ifsc);

        // Only the exact string "1" shows the view; "0" or any other value hides it.
        if (bank.verificationEnabled.equals("1")) {
            beneficiary.verificationLayout.setVisibility(View.VISIBLE);
        } else {
            beneficiary.verificationLayout.setVisibility(View.GONE);
        }

        if (bank.ifscRequired.equals("1")) {
            beneficiary.ifscRequiredView.setVisibility(View.VISIBLE);
        } else {
            beneficiary.ifscRequiredView.setVisibility(View.GONE);
        }
    }
}
