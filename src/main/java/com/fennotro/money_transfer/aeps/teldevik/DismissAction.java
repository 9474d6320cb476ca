/*
 * Dialog button action that casts its host to ActionDialog and dismisses it.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class DismissAction implements ActionDialog.DialogActionListener {
	@Override
	public void onAction(DialogHost dialog) {
		((ActionDialog) dialog).dismiss();
	}
}
