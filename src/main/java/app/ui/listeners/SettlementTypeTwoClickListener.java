/*
 * Closes a home-fragment dialog and opens SettlementTransfer with SettlementType.TWO under the
 * "SettlementType" extra.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.ui.HomeFragment;

import app.core.SettlementType;

public final class SettlementTypeTwoClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public SettlementTypeTwoClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent i = new Intent(fragment.requireContext(), SettlementTransfer.class);
        // The same activity is opened by the ONE listener. This value alone tells the two apart
        // for the started screen.
        i.putExtra("SettlementType", SettlementType.TWO);
        fragment.startActivity(i);
    }
}
