/*
 * Starts the AEPS transfer request for the MoneyTransferAEPS3 activity through ResponseHandler,
 * using the aeps2TransferUrl endpoint.
 */
package app.click;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;

import java.util.HashMap;

import core.ApiUrls;
import app.response.ResponseHandler;

public final class Aeps2TransferDialogListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 aeps2Activity;

    public Aeps2TransferDialogListener(MoneyTransferAEPS3 aeps2Activity) {
        this.aeps2Activity = aeps2Activity;
    }

    @Override
    public final void onClick(View v) {
        // The parameter map stays empty. The activity is passed in three argument positions, so it
        // serves as both the context and the receiver that ResponseHandler works with.
        HashMap<String, String> params = new HashMap<>();
        new ResponseHandler(aeps2Activity, aeps2Activity, ApiUrls.aeps2TransferUrl, params,
                aeps2Activity, true, 2).execute();
    }
}
