/*
 * Dialog action that closes the ActionDialog and also finishes HomeActivity, but only while
 * HomeActivity's firstLaunch flag is set.
 */
package com.fennotro;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class HomeActivityFinishListener implements ActionDialog.DialogActionListener {

    public final HomeActivity homeActivity;

    public HomeActivityFinishListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
        // When the flag is false, HomeActivity stays open after the dialog closes.
        if (homeActivity.firstLaunch) {
            homeActivity.finish();
        }
    }
}
