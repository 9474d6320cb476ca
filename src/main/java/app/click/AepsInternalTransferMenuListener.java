/*
 * Builds and shows the internal transfer menu for MoneyTransferAEPSNew. The menu is a dialog of
 * three tiles whose visibility follows the shared service statuses and the activity's
 * accessCodeFound flag. Each tile's listener receives the dialog so it can close the menu when
 * picked. A new dialog is created on every click.
 */
package app.click;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.sr_plus.R;

import app.core.ViewUtils;

public final class AepsInternalTransferMenuListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsActivity;

    public AepsInternalTransferMenuListener(MoneyTransferAEPSNew aepsActivity) {
        this.aepsActivity = aepsActivity;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(aepsActivity);
        View dialogView = LayoutInflater.from(aepsActivity).inflate(R.layout.internal_payment_transfer_menu, null);
        // The tiles are looked up by the ids recharge_layout, dmt_layout and aeps_layout in
        // internal_payment_transfer_menu, so renaming an id in that layout means changing it here
        // too.
        RoundRectView btnOpenInternalTransfer = dialogView.findViewById(R.id.recharge_layout);
        RoundRectView btnOpenInternalTransferReverse = dialogView.findViewById(R.id.dmt_layout);
        RoundRectView btnFetchMobile = dialogView.findViewById(R.id.aeps_layout);

        // With DMT on and an access code found, both transfer tiles show. With DMT on and no
        // access code, only the reverse tile shows. With DMT off, both are hidden.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            if (aepsActivity.accessCodeFound) {
                btnOpenInternalTransfer.setVisibility(View.VISIBLE);
            } else {
                btnOpenInternalTransfer.setVisibility(View.GONE);
            }
            btnOpenInternalTransferReverse.setVisibility(View.VISIBLE);
        } else {
            btnOpenInternalTransfer.setVisibility(View.GONE);
            btnOpenInternalTransferReverse.setVisibility(View.GONE);
        }

        // The third tile depends only on the "AePS" status and is decided apart from the DMT
        // branch above.
        if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            btnFetchMobile.setVisibility(View.VISIBLE);
        } else {
            btnFetchMobile.setVisibility(View.GONE);
        }

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are set after show() because each one holds the dialog. Tiles set to GONE
        // still get listeners but cannot be tapped.
        btnOpenInternalTransfer.setOnClickListener(new OpenInternalTransferDismiss(aepsActivity, dialog));
        btnOpenInternalTransferReverse.setOnClickListener(new OpenInternalTransferReverseDismiss(aepsActivity, dialog));
        btnFetchMobile.setOnClickListener(new ProfileUpdateErrorListener(aepsActivity, dialog));

        ViewUtils.prepareViews(btnOpenInternalTransfer, btnOpenInternalTransferReverse, btnFetchMobile);
    }
}
