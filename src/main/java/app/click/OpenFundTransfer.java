package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.other_services.FundTransfer;

public final class OpenFundTransfer implements View.OnClickListener {

    public final MoneyTransferAEPS2 activity;

    public OpenFundTransfer(MoneyTransferAEPS2 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, FundTransfer.class);
        // Credit and debit permissions come from the activity's flags as they stand at click time;
        // "is_dmt_wallet" is always true here.
        intent.putExtra("is_credit", activity.dmtFundTransferEnabled);
        intent.putExtra("is_debit", activity.aepsFundTransferEnabled);
        intent.putExtra("is_dmt_wallet", true);
        activity.startActivity(intent);
    }
}
