/*
 * Closes the transaction status dialog and requests the transaction's history record by its
 * encrypted id. The activity serves as context, host and response listener. The requestState set
 * before the call tells it to handle the reply as a receipt.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;

import java.util.HashMap;

import app.core.ApiRequest;
import app.core.AppHelper;
import core.ApiUrls;

/** Print on the transaction status dialog: asks for the transaction's receipt (handled as STATE_RECEIPT). */
public final class PrintClickListener implements View.OnClickListener {
    public final TeldevikAEPSActivity activity;
    public final AlertDialog dialog;
    public final String transactionID;

    public PrintClickListener(TeldevikAEPSActivity activity, AlertDialog dialog, String transactionID) {
        this.activity = activity;
        this.dialog = dialog;
        this.transactionID = transactionID;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        params.put("transaction_id", AppHelper.encryptString(transactionID));
        // This must be set before execute, because the activity's shared response handler reads
        // requestState to decide how to parse the reply.
        activity.requestState = activity.STATE_RECEIPT;
        new ApiRequest(activity, activity, ApiUrls.AEPS_TRANSACTION_HISTORY, params, activity, true).execute();
    }
}
