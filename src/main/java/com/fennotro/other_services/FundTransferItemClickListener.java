/*
 * Opens the fund transfer request screen for the member tapped in the fund transfer list. The
 * member's identity, balance and commission details go along as intent extras, together with the
 * screen's credit, debit and DMT wallet flags.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class FundTransferItemClickListener implements AdapterView.OnItemClickListener {
    public final FundTransfer fundTransfer;

    public FundTransferItemClickListener(final FundTransfer fundTransfer) {
        this.fundTransfer = fundTransfer;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // Position i is looked up in whatever adapter the list has at tap time, and the cast
        // requires that adapter to hold Member objects.
        final FundTransfer.Member member = (FundTransfer.Member) this.fundTransfer.listView.getAdapter().getItem(i);
        final Intent intent = new Intent(this.fundTransfer, FundTransferRequest.class);
        intent.putExtra("ID", member.getID());
        intent.putExtra("FirstName", member.getFirstName());
        intent.putExtra("LastName", member.getLastName());
        intent.putExtra("Balance", member.getBalance());
        intent.putExtra("DisplayID", member.getDisplayID());
        intent.putExtra("is_credit", this.fundTransfer.isCredit);
        intent.putExtra("is_debit", this.fundTransfer.isDebit);
        intent.putExtra("is_dmt_wallet", this.fundTransfer.isDmtWallet);
        intent.putExtra("BusinessName", member.getBusinessName());
        intent.putExtra("commission_type", member.commission_type);
        intent.putExtra("commission", member.commission);
        intent.putExtra("is_percent", member.is_percent);
        // Request code 555 lets FundTransfer recognise this launch when the result comes back.
        this.fundTransfer.startActivityForResult(intent, 555);
    }
}
