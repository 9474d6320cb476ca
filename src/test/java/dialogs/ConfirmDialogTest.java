package dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dialogbase.DialogHost;
import dialogmodel.DialogButton;

/** Confirmations: the positive button runs its action with the dialog; an action closes it. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    private DialogHost confirmed;

    @Test
    public void buttonsRunTheirActions() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The dialog needs an AppCompat theme; without one, AppCompat dialog creation throws.
        activity.setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        ConfirmDialog dialog = new ConfirmDialog(activity, "Transfer", "Are you sure?", false,
                new DialogButton("Yes", R.drawable.ic_baseline_check_30, host -> confirmed = host),
                new DialogButton("No", R.drawable.ic_baseline_close_24, host -> ((ActionDialog) host).dismiss()));
        dialog.show();
        assertTrue(dialog.isShowing());

        // dialog.dialog is the underlying AlertDialog holding the buttons.
        dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The action receives the ConfirmDialog itself as its host.
        assertSame(dialog, confirmed);
        // Nothing dismisses the dialog when the Yes action runs. Closing is left to the action, as
        // No does below.
        assertTrue(dialog.isShowing());

        dialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
