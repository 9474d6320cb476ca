package listeners;

import dialogbase.DialogHost;
import dialogs.BaseDialog;

/**
 * Cancel on an error dialog: closes it.
 */
public final class CancelClickListener implements BaseDialog.DialogActionListener {
    /**
     * The cast means only a BaseDialog host may use this listener.
     */
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((BaseDialog) dialogHost).dismiss();
    }
}
