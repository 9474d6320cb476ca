/*
 * Click handler for a MobileActivity dialog that closes the stored AlertDialog and then starts the
 * FundRequest screen, using the activity as the Intent context.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.FundRequest;

/** Dismisses the dialog and opens {@link FundRequest}. */
public final class MobileFundRequestClickListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileFundRequestClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog closes before the new screen starts, so it is already gone when the user
        // returns to MobileActivity.
        dialog.dismiss();
        Intent intent = new Intent(activity, FundRequest.class);
        activity.startActivity(intent);
    }
}
