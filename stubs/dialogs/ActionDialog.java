// Stand-in for the material-dialog library's dialog with action buttons (no registry serves it).
package dialogs;

import android.app.Activity;

import dialogmodel.DialogButton;

/**
 * A dialog whose buttons run actions; perform, performAction and close end it the same way as
 * dismiss.
 */
public class ActionDialog extends BaseDialog {

    protected ActionDialog(Activity activity, String title, String message, boolean cancelable,
                           DialogButton positiveButton, DialogButton negativeButton) {
        super(activity, title, message, cancelable, positiveButton, negativeButton);
    }

    public void perform() {
        dismiss();
    }

    public void performAction() {
        dismiss();
    }

    public void close() {
        dismiss();
    }
}
