// Stand-in for the material-dialog library's base dialog (no registry serves it), built on AppCompat's AlertDialog.
package dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import dialogbase.DialogHost;
import dialogmodel.DialogButton;

/**
 * A title, a message and up to two buttons in an AlertDialog. A button press runs the button's
 * action with this dialog; the action decides whether the dialog closes.
 */
public abstract class BaseDialog implements DialogHost {

    /** The action of a dialog button. */
    public interface DialogActionListener {
        void onAction(DialogHost dialog);
    }

    protected final Activity activity;
    protected final AlertDialog dialog;
    private final DialogButton positiveButton;
    private final DialogButton negativeButton;

    protected BaseDialog(Activity activity, String title, String message, boolean cancelable,
                         DialogButton positiveButton, DialogButton negativeButton) {
        this.activity = activity;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton.getTitle(), null);
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton.getTitle(), null);
        }
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
        bind(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveButton);
        bind(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeButton);
    }

    private void bind(Button button, DialogButton model) {
        if (button == null || model == null) {
            return;
        }
        if (model.getIcon() != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(model.getIcon(), 0, 0, 0);
        }
        button.setOnClickListener(v -> {
            if (model.getListener() != null) {
                model.getListener().onAction(this);
            } else {
                dismiss();
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void cancel() {
        dialog.cancel();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
