/*
 * Dialog action listener that closes the dialog by dismissing the host, which must be an
 * ActionDialog for the cast to succeed.
 */
package app.share;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class StopActionHandler implements ActionDialog.DialogActionListener {
  @Override
  public void onAction(DialogHost host) {
    ((ActionDialog) host).dismiss();
  }
}
