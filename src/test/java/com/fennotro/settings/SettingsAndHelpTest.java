/*
 * Checks the support, help and app settings screens under Robolectric. Each test builds an
 * activity with setup() and acts on its views. When an activity starts another, the test reads the
 * shadow's next started intent and builds that class from it. The support test expects contact
 * values supplied by the test server, and the settings tests read the shared preference files the
 * screens write. The language test also changes the app locale and the process's security manager,
 * and it puts both back so later tests start from English and the earlier manager.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;

/** Settings and help: support details from the server, help topics, the app's switches. */
public class SettingsAndHelpTest extends ServerTestBase {

    @Test
    public void supportShowsTheServersContacts() {
        Support screen = Robolectric.buildActivity(Support.class).setup().get();
        // The text views are read only after settle(), which the server-supplied values below
        // depend on.
        settle();

        assertEquals("9000000001", ((TextView) screen.findViewById(R.id.tvCustomerSupport1)).getText().toString());
        assertEquals("9000000002", ((TextView) screen.findViewById(R.id.tvCustomerSupport2)).getText().toString());
        assertEquals("support@example.com", ((TextView) screen.findViewById(R.id.tvSupportEmail)).getText().toString());
        assertEquals("1 Market Road, Pune 411001", ((TextView) screen.findViewById(R.id.tvAddress)).getText().toString());
    }

    @Test
    public void helpOpensTheRechargeTopics() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        ListView topics = help.findViewById(R.id.lvHelp);
        // The help list has two rows: row 0 is recharge, and row 1 leads to bill payment, as used
        // in HelpTopicsTest.
        assertEquals(2, topics.getAdapter().getCount());

        shadowOf(topics).performItemClick(0);
        Intent next = shadowOf(help).getNextStartedActivity();
        // Checking the component's class name confirms which screen the tap targets before that
        // screen is built from the same intent.
        assertEquals(HelpRecharge.class.getName(), next.getComponent().getClassName());

        HelpRecharge recharge = Robolectric.buildActivity(HelpRecharge.class, next).setup().get();
        ListView items = recharge.findViewById(R.id.lvRecharge);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(recharge.getString(R.string.prepaid_mobile_recharge),
                ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.txt)).getText().toString());
    }

    @Test
    public void helpNewOpensThePrepaidRechargeSteps() {
        HelpNew help = Robolectric.buildActivity(HelpNew.class).setup().get();
        help.findViewById(R.id.recharge_frame).performClick();
        HelpRechargeNew recharge = Robolectric.buildActivity(HelpRechargeNew.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        recharge.findViewById(R.id.prepaid_frame).performClick();
        HelpDetails details = Robolectric.buildActivity(HelpDetails.class,
                shadowOf(recharge).getNextStartedActivity()).setup().get();

        // HelpDetails is built from the intent the prepaid frame started, and for prepaid its
        // header is h1 with six step rows.
        assertEquals(details.getString(R.string.h1), ((TextView) details.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(6, ((android.widget.LinearLayout) details.findViewById(R.id.steps_layout)).getChildCount());
    }

    @Test
    public void switchesAreSavedAndAnnounced() {
        AppSettings screen = Robolectric.buildActivity(AppSettings.class).setup().get();
        Switch image = screen.findViewById(R.id.switchImage);

        // Turning the switch off is expected to store show_image as false in image_pref right away
        // and to toast the matching message.
        image.setChecked(false);

        // The default of true passed to getBoolean means the assert passes only if false was
        // actually stored.
        assertFalse(screen.getSharedPreferences("image_pref", Context.MODE_PRIVATE).getBoolean("show_image", true));
        assertEquals(screen.getString(R.string.popup_image_is_now_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenLanguageIsSavedAndTheAppRestarts() {
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        settings.findViewById(R.id.cvChangeLanguage).performClick();
        SelectLanguage screen = Robolectric.buildActivity(SelectLanguage.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Restarting opens the launcher (named here while it is not in the manifest) and exits: the exit is stopped.
        if (screen.getPackageManager().getLaunchIntentForPackage("com.sr_plus") == null) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.sr_plus";
            info.activityInfo.name = "com.fennotro.MainActivity";
            shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.sr_plus"), info);
        }
        // The current manager is kept so the finally block can restore it whatever the click does.
        SecurityManager before = System.getSecurityManager();
        // The replacement turns an exit call into a SecurityException carrying its status and
        // allows every other permission check, so the test process keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        // Saving may end in an exit, which the catch expects to have status 0. If no exit happens
        // the catch is skipped, and the asserts below still apply.
        try {
            ((RadioButton) screen.findViewById(R.id.rbHindi)).setChecked(true);
            screen.findViewById(R.id.btnSave).performClick();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }

        // The empty default means an unsaved code fails the compare.
        assertEquals("hi", screen.getSharedPreferences("language_pref", Context.MODE_PRIVATE).getString("language_code", ""));
        // The first locale of the resources' configuration shows the saved code was applied, not
        // only stored.
        assertEquals("hi", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Resets the app locale to en so Hindi does not carry into later code or tests.
        app.core.AppHelper.setAppLocale(screen, "en");
        assertEquals(screen.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The restart is expected to start the launcher activity named above.
        assertEquals("com.fennotro.MainActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A fresh SelectLanguage reads the saved preference, so Hindi is checked and English is
        // not.
        SelectLanguage again = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rbHindi)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.rbEnglish)).isChecked());
    }
}
