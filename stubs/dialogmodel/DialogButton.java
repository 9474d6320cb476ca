// Stand-in for the material-dialog library's button model (no registry serves it): label, icon and action of one button.
package dialogmodel;

import dialogs.BaseDialog;

/**
 * One dialog button: its label, an icon drawn before the label, and the action run when pressed.
 */
public class DialogButton {

    private final String title;
    private final int icon;
    private final BaseDialog.DialogActionListener listener;

    public DialogButton(String title, int icon, BaseDialog.DialogActionListener listener) {
        this.title = title;
        this.icon = icon;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public BaseDialog.DialogActionListener getListener() {
        return listener;
    }
}
