/*
 * Opens the DMT charges screen from the MoneyTransferAEPS3 activity and marks the launch with an
 * isSecondDMT extra.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.dmt.DMTCharges;

public final class Aeps2DmtChargesListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 aeps2Activity;

    public Aeps2DmtChargesListener(MoneyTransferAEPS3 aeps2Activity) {
        this.aeps2Activity = aeps2Activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(aeps2Activity, DMTCharges.class);
        // This extra is the only difference from DmtChargesListener, which starts the same screen
        // with no extras.
        intent.putExtra("isSecondDMT", true);
        aeps2Activity.startActivity(intent);
    }
}
