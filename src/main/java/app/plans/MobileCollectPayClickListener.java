/*
 * Click handler for a MobileActivity dialog that closes the stored AlertDialog and then starts
 * CollectPayRequest, using that activity as the Intent context.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.CollectPayRequest;

/** Dismisses the dialog and opens {@link CollectPayRequest}. */
public final class MobileCollectPayClickListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileCollectPayClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog closes first, so it is no longer showing when the user comes back to
        // MobileActivity.
        dialog.dismiss();
        Intent intent = new Intent(activity, CollectPayRequest.class);
        activity.startActivity(intent);
    }
}
