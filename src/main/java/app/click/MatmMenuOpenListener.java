/*
 * Opens the micro ATM menu screen from MoneyTransferAEPSNew on tap. MatmMenuListener opens the
 * same screen for its micro_atm item.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;

public final class MatmMenuOpenListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsActivity;

    public MatmMenuOpenListener(MoneyTransferAEPSNew aepsActivity) {
        this.aepsActivity = aepsActivity;
    }

    @Override
    public final void onClick(View v) {
        aepsActivity.startActivity(new Intent(aepsActivity, MATMMenu.class));
    }
}
