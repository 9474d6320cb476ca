/*
 * Closes a menu dialog and opens one of two beneficiaries screens from MoneyTransferAEPSNew. The
 * screen is chosen by the isTeldevik flag given at construction.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;

public final class BeneficiariesListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsNewActivity;
    public final AlertDialog dialog;
    /**
     * This is a boxed Boolean that onClick unboxes. A null value throws NullPointerException on
     * tap, after the dialog has already been dismissed.
     */
    public final Boolean isTeldevik;

    public BeneficiariesListener(MoneyTransferAEPSNew aepsNewActivity, AlertDialog dialog, Boolean isTeldevik) {
        this.aepsNewActivity = aepsNewActivity;
        this.dialog = dialog;
        this.isTeldevik = isTeldevik;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // When the flag is false, the shared AEPSBeneficiaries screen opens, the same one
        // Aeps2BeneficiariesListener opens.
        if (isTeldevik) {
            aepsNewActivity.startActivity(new Intent(aepsNewActivity, TeldevikAEPSBeneficiaries.class));
        } else {
            aepsNewActivity.startActivity(new Intent(aepsNewActivity, AEPSBeneficiaries.class));
        }
    }
}
