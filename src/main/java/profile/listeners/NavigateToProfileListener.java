/*
 * Dialog action that closes its ActionDialog, opens the ProfileNew screen and finishes the EKYC
 * activity.
 */
package profile.listeners;

import android.content.Intent;

import com.fennotro.profile.EKYC;
import com.fennotro.profile.ProfileNew;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class NavigateToProfileListener implements ActionDialog.DialogActionListener {

    public final EKYC activity;

    public NavigateToProfileListener(EKYC activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(DialogHost host) {
        ((ActionDialog) host).dismiss();
        Intent i = new Intent(activity, ProfileNew.class);
        activity.startActivity(i);
        // Finishing after startActivity removes EKYC from the back stack, so Back from ProfileNew
        // does not return to it.
        activity.finish();
    }
}
