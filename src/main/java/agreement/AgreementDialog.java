package agreement;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.sr_plus.R;

import app.core.EmptyMarker;

/**
 * Terms dialog shown before the refer code is used: the terms text and one button that closes it.
 */
public final class AgreementDialog {
    /**
     * Stored as given; show() uses only the activity.
     */
    public final Context context;
    public final Activity activity;
    public final EmptyMarker host;
    public final int mode;

    public AgreementDialog(Context context, Activity activity, EmptyMarker host, int mode) {
        this.context = context;
        this.activity = activity;
        this.host = host;
        this.mode = mode;
    }

    public void show() {
        // Built on the activity rather than the stored context, since a dialog needs an activity
        // window. The button only dismisses and has no other effect.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.terms_and_conditions)
                .setMessage(R.string.terms_and_conditions_subheading)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
