/*
 * Click handler for a home-fragment dialog option. It closes the dialog and opens the AddMoneyPG
 * screen from the payment gateway package.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.ui.HomeFragment;

public final class AddMoneyGatewayDialogClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public AddMoneyGatewayDialogClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is no longer attached. The
        // dialog is already dismissed by then.
        Intent i = new Intent(fragment.requireContext(), AddMoneyPG.class);
        fragment.startActivity(i);
    }
}
