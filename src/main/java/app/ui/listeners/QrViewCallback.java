/*
 * Dismisses the dialog and opens ProfileNew from the home fragment's context, with the boolean
 * extra "is_qr_view" set to true.
 */
package app.ui.listeners;

import android.content.Intent;

import com.fennotro.profile.ProfileNew;
import com.fennotro.ui.HomeFragment;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class QrViewCallback implements ActionDialog.DialogActionListener {
    public final HomeFragment fragment;

    public QrViewCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
        Intent intent = new Intent(fragment.requireContext(), ProfileNew.class);
        // This flag is the only extra, so the profile screen receives no other data from here.
        intent.putExtra("is_qr_view", true);
        fragment.startActivity(intent);
    }
}
