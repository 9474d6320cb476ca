// Stand-in for the material-dialog library's confirmation dialog (no registry serves it).
package dialogs;

import android.app.Activity;

import dialogmodel.DialogButton;

/**
 * Asks the user to confirm: a title, a message, a positive and a negative button.
 */
public class ConfirmDialog extends ActionDialog {

    public ConfirmDialog(Activity activity, String title, String message, boolean cancelable,
                         DialogButton positiveButton, DialogButton negativeButton) {
        super(activity, title, message, cancelable, positiveButton, negativeButton);
    }
}
