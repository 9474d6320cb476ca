/*
 * Closes the status dialog on click, then posts the encrypted transaction ID to the AEPS
 * transaction-history endpoint. The activity serves as context, host and response listener, and a
 * progress indicator is shown.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

import app.core.ApiRequest;
import app.core.AppHelper;
import core.ApiUrls;

/** Print on the transaction status dialog: asks for the transaction's receipt (handled as receiptRequest). */
public final class PrintReceiptListener implements View.OnClickListener {
    public final AEPSActivity activity;
    public final AlertDialog dialog;
    public final String transactionID;

    public PrintReceiptListener(AEPSActivity activity, AlertDialog dialog, String transactionID) {
        this.activity = activity;
        this.dialog = dialog;
        this.transactionID = transactionID;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        params.put("transaction_id", AppHelper.encryptString(transactionID));
        // requestType is set to receiptRequest before the request is sent, so the activity's state
        // already names the receipt request when the reply comes back.
        activity.requestType = activity.receiptRequest;
        new ApiRequest(activity, activity, ApiUrls.AEPS_TRANSACTION_HISTORY, params, activity, true).sendRequest();
    }
}
