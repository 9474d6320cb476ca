/*
 * Click handler for a DTHActivity dialog that closes the stored AlertDialog and then starts the
 * FundRequest screen from that activity.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.FundRequest;

/** Dismisses the dialog and opens {@link FundRequest}. */
public final class DthFundRequestClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthFundRequestClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before the new screen starts, so it is already closed when the
        // user returns to DTHActivity.
        dialog.dismiss();
        Intent intent = new Intent(activity, FundRequest.class);
        activity.startActivity(intent);
    }
}
