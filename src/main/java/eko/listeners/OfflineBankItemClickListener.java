/*
 * When a bank is picked in the transfer screen's bank list, reads that position's item from the
 * input's adapter as a Bank and writes its id into the bank-ID view.
 */
package eko.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;

import app.core.Bank;

public final class OfflineBankItemClickListener implements AdapterView.OnItemClickListener {
    public final EkoOfflineBankTransfer transfer;

    public OfflineBankItemClickListener(EkoOfflineBankTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Every item in the adapter must be a Bank, otherwise the cast throws ClassCastException.
        Bank bank = (Bank) transfer.bankInput.getAdapter().getItem(position);
        transfer.bankIdView.setText(bank.id);
    }
}
