/*
 * When a bank is picked from the add-beneficiary screen's bank list, this listener copies that
 * bank's ID and code into the screen's matching fields.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.view.View;
import android.widget.AdapterView;

import bank.BankItem;

public final class BeneficiaryItemClickListener implements AdapterView.OnItemClickListener {

    public final GPAddBeneficiary beneficiary;

    public BeneficiaryItemClickListener(GPAddBeneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The cast assumes every adapter item is a BankItem, so any other item type throws
        // ClassCastException.
        BankItem bank = (BankItem) beneficiary.bankInput.getAdapter().getItem(position);
        beneficiary.bankIdView.setText(bank.bankID);
        beneficiary.bankCodeInput.setText(bank.bankCode);
    }
}
