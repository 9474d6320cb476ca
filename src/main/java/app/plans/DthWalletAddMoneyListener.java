/*
 * Click handler for a DTH dialog button. It closes the dialog and opens AddMoneyCashfree with a
 * boolean "wallet" extra set to true.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;

public final class DthWalletAddMoneyListener implements View.OnClickListener { public final AlertDialog dialog; public final DTHActivity activity;

    public DthWalletAddMoneyListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // This extra sets this launch apart from DthNetBankingListener, which opens the same class
        // with "netbanking" set instead.
        intent.putExtra("wallet", true);
        activity.startActivity(intent);
    }
}
