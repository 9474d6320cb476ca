package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;

import bank.BankItem;

/**
 * Netlink add-beneficiary bank pick: fills the bank's default IFSC and keeps its ID for the request.
 */
public final class BankSelectListener implements AdapterView.OnItemClickListener {
    public final NetlinkAddBeneficiary activity;

    public BankSelectListener(NetlinkAddBeneficiary activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Looked up in the field's adapter, which holds the filtered suggestions.
        BankItem bank = (BankItem) activity.bankInput.getAdapter().getItem(position);
        // bankCode fills the IFSC field; bankID goes into a view so the request can read it from
        // the screen.
        activity.ifscInput.setText(bank.bankCode);
        activity.bankIdView.setText(bank.bankID);
    }
}
