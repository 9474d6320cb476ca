package common;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * OK button of a popup shown by the Application on the resumed activity: closes the dialog on that
 * activity's UI thread.
 */
public final class PopupDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Activity activity;

    public PopupDismissListener(AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // runOnUiThread dismisses at once on that activity's UI thread and posts from any other
        // thread. The activity must be the one showing the dialog.
        activity.runOnUiThread(dialog::dismiss);
    }
}
