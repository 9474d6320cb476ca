/*
 * Click handler for an option in a dialog shown from the home fragment. It closes that dialog and
 * then opens the AddMoney activity.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoney;

public final class AddMoneyDialogClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public AddMoneyDialogClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed first so that it is no longer showing when the user comes back
        // to the fragment.
        dialog.dismiss();
        Intent i = new Intent(fragment.requireContext(), AddMoney.class);
        fragment.startActivity(i);
    }
}
