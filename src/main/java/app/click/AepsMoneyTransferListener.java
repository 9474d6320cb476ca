/*
 * Sends the AEPS money transfer request through ResponseHandler with an empty parameter map, using
 * MoneyTransferAEPSNew as context and receiver. AepsMenuListener also reaches this path for its
 * aeps_3 item.
 */
package app.click;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;

import java.util.HashMap;

import core.ApiUrls;
import app.response.ResponseHandler;

public final class AepsMoneyTransferListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsActivity;

    public AepsMoneyTransferListener(MoneyTransferAEPSNew aepsActivity) {
        this.aepsActivity = aepsActivity;
    }

    @Override
    public final void onClick(View v) {
        new ResponseHandler(aepsActivity, aepsActivity, ApiUrls.aepsMoneyTransferUrl, new HashMap<>(), aepsActivity, true, 1).execute();
    }
}
