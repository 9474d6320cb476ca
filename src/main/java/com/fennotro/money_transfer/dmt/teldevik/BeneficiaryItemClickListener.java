package com.fennotro.money_transfer.dmt.teldevik;

import android.view.View;
import android.widget.AdapterView;

/**
 * Copies the picked bank's ID into the TeldevikAddBeneficiary bank-id field, which onAddClick checks.
 */
public final class BeneficiaryItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * The screen's fields are read and written directly through this reference.
     */
    public final TeldevikAddBeneficiary beneficiary;

    public BeneficiaryItemClickListener(TeldevikAddBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The item is looked up by position in the bank field's adapter, which holds the filtered
        // suggestions.
        TeldevikAddBeneficiary.BankItem bank = (TeldevikAddBeneficiary.BankItem) beneficiary.actvBank.getAdapter().getItem(position);
        // Only bankId is copied. Typing a bank without picking a suggestion leaves the id field
        // untouched.
        beneficiary.tvBankId.setText(bank.bankId);
    }
}
