/*
 * Copies the id of the bank chosen in the destination bank dropdown into the toBankView label of
 * the fund request form.
 */
package app.wallet.ui;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.wallet.FundRequest;

import app.core.Bank;

/**
 * Hedef banka dropdown'undan seçilen bankayı, ekrandaki hedef-banka etiketine yansıtır.
 */
public final class FundRequestDropdownListener implements AdapterView.OnItemClickListener {

    public final FundRequest request;

    public FundRequestDropdownListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from toBankInput's adapter, not from parent, and the cast requires Bank
        // items.
        Bank bank = (Bank) request.toBankInput.getAdapter().getItem(position);
        request.toBankView.setText(bank.id);
    }
}
