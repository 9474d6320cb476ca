package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.upi_gateway.UpiPayment;
import com.fennotro.ui.HomeFragment;

/**
 * Dismisses the dialog, then opens the UPI gateway payment screen.
 */
public final class UpiPaymentDialogClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public UpiPaymentDialogClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before the new screen is started so it does not stay on screen
        // behind it.
        dialog.dismiss();
        Intent i = new Intent(fragment.requireContext(), UpiPayment.class);
        fragment.startActivity(i);
    }
}
