/*
 * Dialog action that closes the ActionDialog it was fired from and then finishes the EKYC
 * activity; the host must be an ActionDialog or the cast throws.
 */
package profile.listeners;

import com.fennotro.profile.EKYC;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class FinishListener implements ActionDialog.DialogActionListener {

    public final EKYC activity;

    public FinishListener(EKYC activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(DialogHost host) {
        ((ActionDialog) host).dismiss();
        activity.finish();
    }
}
