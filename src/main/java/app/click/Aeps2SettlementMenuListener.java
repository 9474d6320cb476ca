/*
 * Builds and shows the settlement choice dialog for the MoneyTransferAEPS3 activity, with
 * recharge, DMT and bank tiles. The DMT tile is hidden unless the shared
 * HomeActivity.serviceStatuses report DMT as enabled. Each tile's listener holds this dialog, so
 * picking a tile dismisses the menu before the next screen opens. A new dialog is built on every
 * click.
 */
package app.click;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.sr_plus.R;

import app.core.ViewUtils;

public final class Aeps2SettlementMenuListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 aeps2Activity;

    public Aeps2SettlementMenuListener(MoneyTransferAEPS3 aeps2Activity) {
        this.aeps2Activity = aeps2Activity;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(aeps2Activity);
        // With a null parent the layout root's own layout params are not applied; the dialog
        // becomes the parent through setView.
        View dialogView =
                LayoutInflater.from(aeps2Activity).inflate(R.layout.settlement_menu, null);
        RoundRectView rechargeLayout = dialogView.findViewById(R.id.recharge_layout);
        RoundRectView dmtLayout = dialogView.findViewById(R.id.dmt_layout);
        RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
        TextView rechargeWalletLabel = dialogView.findViewById(R.id.tvRechargeWalletLabel);
        // GONE rather than INVISIBLE takes the tile out of the layout, so the other tiles close
        // the gap.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            dmtLayout.setVisibility(View.VISIBLE);
        } else {
            dmtLayout.setVisibility(View.GONE);
        }
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // A transparent window background lets the rounded tiles show without the default dialog
        // background behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Listeners are attached only after create(), because each one needs this AlertDialog
        // instance in order to dismiss it. A hidden DMT tile still gets a listener, but it cannot
        // be tapped while GONE.
        rechargeLayout.setOnClickListener(new Aeps2SettlementAListener(aeps2Activity, dialog));
        dmtLayout.setOnClickListener(new Aeps2SettlementBListener(aeps2Activity, dialog));
        bankLayout.setOnClickListener(new Aeps2BeneficiariesListener(aeps2Activity, dialog));
        ViewUtils.prepareViews(rechargeLayout, dmtLayout, bankLayout);
    }
}
