/*
 * Drives the change-PIN and change-password screens under Robolectric against the server whose
 * recorded calls and state ServerTestBase exposes, and checks the toast, whether the screen
 * finishes, and the stored user record afterwards. Each test registers a user, logs in as that
 * user, types into fields by id, clicks the button, then calls settle() so the work started by the
 * click has run before the asserts. Validation tests click and then check server.calls to show no
 * request left the form. The password test also stubs the launcher lookup and blocks System.exit,
 * because a successful change logs out and restarts the app.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** Security: change PIN and change password, sent encrypted to the server. */
public class SecurityTest extends ServerTestBase {

    private ChangePIN openChangePin() {
        // setup() takes the activity through create, start and resume, and get() returns it, so
        // its fields can be typed into at once.
        return Robolectric.buildActivity(ChangePIN.class).setup().get();
    }

    /**
     * A missing id makes setText throw NullPointerException, and an id naming a view that is not
     * an EditText fails the cast with ClassCastException.
     */
    private void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void changePinReplacesThePinAndCloses() {
        // The arguments are mobile, password, PIN and opening balance, as the asserts on u.pin,
        // u.password and u.balance show; the returned User is the record the server updates, so
        // later reads of u.pin see the change.
        State.User u = register("9876500101", "password1", "1234", 0);
        loginAs(u);

        ChangePIN screen = openChangePin();
        type(screen, R.id.txtExistingPIN, "1234");
        type(screen, R.id.txtNewPIN, "5678");
        screen.findViewById(R.id.btnChangePIN).performClick();
        // The toast, the finish and the new PIN all come after the click, so settle() must run
        // before the asserts below.
        settle();

        assertEquals("PIN changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The user record holds the new PIN, so the change reached the server's state and not only
        // the form.
        assertEquals("5678", u.pin);
    }

    @Test
    public void wrongOldPinIsToldAndTheFormStays() {
        State.User u = register("9876500102", "password1", "1234", 0);
        loginAs(u);

        ChangePIN screen = openChangePin();
        type(screen, R.id.txtExistingPIN, "9999");
        type(screen, R.id.txtNewPIN, "5678");
        screen.findViewById(R.id.btnChangePIN).performClick();
        settle();

        assertEquals("Invalid old PIN", ShadowToast.getTextOfLatestToast());
        // A rejected old PIN leaves the screen open so the user can try again.
        assertFalse(screen.isFinishing());
        assertEquals("1234", u.pin);
    }

    @Test
    public void pinFormChecksEmptyAndSameValuesBeforeSending() {
        loginAs(register("9876500103", "password1", "1234", 0));
        ChangePIN screen = openChangePin();

        // With both fields empty the existing-PIN field fails first; existingPinInput and
        // newPinInput are ChangePIN fields the test reads directly.
        screen.findViewById(R.id.btnChangePIN).performClick();
        assertEquals("Please enter existing PIN", screen.existingPinInput.getError().toString());

        type(screen, R.id.txtExistingPIN, "1234");
        // The new PIN is padded with spaces yet is still reported as equal to the old one, so the
        // form compares trimmed text.
        type(screen, R.id.txtNewPIN, " 1234 ");
        screen.findViewById(R.id.btnChangePIN).performClick();
        assertEquals("Old and new security access pin cannot be same", screen.newPinInput.getError().toString());
        // Settling first means a request sent despite the failed checks would show up in
        // server.calls.
        settle();
        assertFalse(server.calls.contains("CHANGE_PIN"));
    }

    /** Logging out restarts the app at its launcher; until the launcher is in the manifest, one is named here. */
    private void launcherKnown() {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // If a launcher already resolves for the package, nothing is registered, so the helper is
        // harmless when the manifest declares one.
        if (pm.getLaunchIntentForPackage("com.sr_plus") != null) return;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.sr_plus");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.sr_plus";
        info.activityInfo.name = "com.fennotro.MainActivity";
        // Lets a launcher-intent lookup for the package resolve to MainActivity, the class the
        // restart assertion below expects.
        shadowOf(pm).addResolveInfoForIntent(main, info);
    }

    @Test
    public void changePasswordLogsOut() {
        State.User u = register("9876500104", "password1", "1234", 0);
        loginAs(u);
        launcherKnown();

        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(screen, R.id.txtExistingPassword, "password1");
        type(screen, R.id.txtNewPassword, "newsecret9");
        type(screen, R.id.txtConfirmPassword, "newsecret9");
        screen.findViewById(R.id.btnChangePassword).performClick();
        // The app restarts itself after logging out (System.exit after starting the launcher):
        // the exit is stopped here so that the test can look at what happened before it.
        SecurityManager before = System.getSecurityManager();
        // The empty checkPermission allows every other check, so only System.exit is turned into a
        // SecurityException whose message carries the exit status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        // If settling reaches the exit, the exception stops it and its message must report status
        // 0; if no exit happens the catch is skipped and the later asserts still run.
        try {
            settle();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager, which may be null, is restored in finally so later tests can
            // exit normally.
            System.setSecurityManager(before);
        }

        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("newsecret9", u.password);
        // Logging out removes the saved password from the login_pref preferences.
        assertFalse(screen.getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("password"));
        // The restart intent was started before the exit, so it is still queued on the shadow and
        // must name the launcher registered above.
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.fennotro.MainActivity", restart.getComponent().getClassName());
    }

    @Test
    public void passwordRulesAreCheckedOnTheForm() {
        loginAs(register("9876500105", "password1", "1234", 0));
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();

        type(screen, R.id.txtExistingPassword, "password1");
        type(screen, R.id.txtNewPassword, "newsecret9");
        // A confirmation that differs is reported as a toast, while the rule checked next sets an
        // error on the new-password field instead.
        type(screen, R.id.txtConfirmPassword, "other");
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(screen.getString(R.string.new_password_and_confirm_password_do_not_match),
                ShadowToast.getTextOfLatestToast());

        // The value matches its confirmation, so this click gets past the match check and fails
        // the new-password rule.
        type(screen, R.id.txtNewPassword, "short");
        type(screen, R.id.txtConfirmPassword, "short");
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(screen.getString(R.string.new_password_validation), screen.newPasswordInput.getError().toString());
        settle();
        assertFalse(server.calls.contains("CHANGE_PASSWORD"));
    }

    @Test
    public void wrongOldPasswordIsTold() {
        State.User u = register("9876500106", "password1", "1234", 0);
        loginAs(u);
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(screen, R.id.txtExistingPassword, "notmine12");
        type(screen, R.id.txtNewPassword, "newsecret9");
        type(screen, R.id.txtConfirmPassword, "newsecret9");
        screen.findViewById(R.id.btnChangePassword).performClick();
        settle();

        assertEquals(screen.getString(R.string.invalid_old_password), ShadowToast.getTextOfLatestToast());
        // A wrong old password leaves the stored password as it was.
        assertEquals("password1", u.password);
    }
}
