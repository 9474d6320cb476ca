/*
 * Dialog button listener that simply dismisses the ActionDialog hosting it; it starts no new
 * request.
 */
package com.fennotro.other_services;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class AlertRetryCallback implements ActionDialog.DialogActionListener {
    @Override
    public void onAction(final DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }
}
