/*
 * Copies the id of the bank chosen in the source bank dropdown into the fromBankView label of the
 * fund request form.
 */
package app.wallet.ui;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.wallet.FundRequest;

import app.core.Bank;

/**
 * Çıkış banka dropdown'undan seçilen bankayı, ekrandaki çıkış-banka etiketine yansıtır.
 */
public final class FundRequestItemClickListener implements AdapterView.OnItemClickListener {

    public final FundRequest request;

    public FundRequestItemClickListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from fromBankInput's adapter at the clicked position and must be a Bank
        // for the cast to succeed.
        Bank bank = (Bank) request.fromBankInput.getAdapter().getItem(position);
        request.fromBankView.setText(bank.id);
    }
}
