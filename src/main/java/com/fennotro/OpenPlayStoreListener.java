package com.fennotro;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

import android.content.Intent;
import android.net.Uri;

public final class OpenPlayStoreListener implements ActionDialog.DialogActionListener {

    public final HomeActivity homeActivity;

    public OpenPlayStoreListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
        try {
            // The market scheme needs a store app; without one the exception is logged and nothing
            // opens.
            homeActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sr_plus")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
