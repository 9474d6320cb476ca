/*
 * Closes the settlement menu dialog and opens the AEPS beneficiaries screen from the
 * MoneyTransferAEPS3 activity when the bank tile is tapped.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;

public final class Aeps2BeneficiariesListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 aeps2Activity;
    public final AlertDialog dialog;

    public Aeps2BeneficiariesListener(MoneyTransferAEPS3 aeps2Activity, AlertDialog dialog) {
        this.aeps2Activity = aeps2Activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before the new activity starts, so it is not still showing over
        // the host when the user comes back.
        dialog.dismiss();
        aeps2Activity.startActivity(new Intent(aeps2Activity, AEPSBeneficiaries.class));
    }
}
