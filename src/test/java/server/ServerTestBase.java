package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppHelper;
import core.ApiUrls;

/**
 * Base of the tests that run screens against the stand-in server: starts it once (a free port of
 * 127.0.0.1), points ApiUrls at it and clears its state before each test. register/loginAs make a
 * user and the stored login the app reads; settle() runs the main looper until every request sent
 * has been answered and its answer handled; follow() opens the screen another one started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected StandInServer server;
    protected State state;

    @Before
    public void startServer() {
        // A fresh state and an empty call record before every test, so users, sessions or requests
        // left by an earlier test cannot show up in this one.
        server = StandInServer.start();
        ApiUrls.init(server.url());
        state = server.state();
        state.reset();
        server.calls.clear();
        // These are static fields and can still hold an earlier test's login, so a test that never
        // calls loginAs starts logged out.
        AppHelper.username = "";
        AppHelper.password = "";
        // Robolectric creates no provider of the manifest, so WorkManager is set up here as its
        // initializer does at start (work runs at once, in an in-memory database).
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(Runnable::run), true));
        // Picasso's instance (whose dispatcher thread takes no more work once Robolectric has reset its
        // looper after a test) and FileProvider's paths (in the last test's folders) last for the whole
        // run: each test starts without them, as the app does.
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        setStatic(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    /**
     * A renamed or missing field fails the setup with IllegalStateException rather than leaving
     * the previous test's instance in place.
     */
    private static void setStatic(Class<?> owner, String field, Object value) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A registered retailer with a wallet balance. */
    protected State.User register(String mobile, String password, String pin, double balance) {
        State.User u = state.addUser(mobile, password, pin);
        u.firstName = "Test";
        u.lastName = "User";
        u.email = mobile + "@example.com";
        u.balance = balance;
        return u;
    }

    /**
     * Logs the user in as the app keeps a login: the server's session and token, the session the
     * app holds (AppHelper.username = customer id, AppHelper.password = token), and the
     * preferences MainActivity reads (login_pref with the encrypted mobile and password; not a
     * first open; no PIN asked at login).
     */
    protected String loginAs(State.User u) {
        // The server login comes first because its token is what AppHelper.password must hold.
        String token = state.login(u);
        AppHelper.username = u.customerId;
        AppHelper.password = token;
        Context c = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so a screen built right after this call already reads
        // these values; apply() would not guarantee that.
        c.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", Crypto.encrypt(u.mobile))
                .putString("password", Crypto.encrypt(u.password))
                .putBoolean("encrypted", true)
                .commit();
        c.getSharedPreferences("app_open_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_app_open", false).commit();
        c.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("login_pin", false).commit();
        return token;
    }

    /**
     * For the logged-in user, opens the home screen (it loads his profile and services), then a
     * banking screen (MoneyTransferAEPSNew as the home's banking tile opens it, MoneyTransferAEPS3 as
     * the services screen does), taps the tile of that label in the grid and answers the banking screen.
     */
    protected Activity bankingTile(Class<? extends Activity> banking, int grid, int label) {
        Robolectric.buildActivity(com.fennotro.HomeActivity.class).setup();
        settle();
        Activity screen = Robolectric.buildActivity(banking).setup().get();
        settle();
        android.view.ViewGroup tiles = screen.findViewById(grid);
        // A tile matches when its visible text contains the label. Every matching tile is clicked,
        // and if none matches, nothing is clicked and no error is raised.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (Screens.visibleText(tiles.getChildAt(i)).contains(screen.getString(label))) tiles.getChildAt(i).performClick();
        }
        settle();
        return screen;
    }

    /** For the logged-in user, opens the home screen's Settings tab, taps its service tile of that label and answers the screen it opens. */
    protected <T extends Activity> T settingsTile(int label) {
        com.fennotro.HomeActivity h = Robolectric.buildActivity(com.fennotro.HomeActivity.class).setup().get();
        settle();
        com.fennotro.HomeActivity.bottomNavigationView.setSelectedItemId(com.sr_plus.R.id.navigation_settings);
        // Settling lets the tab's fragment be created before it is looked up below.
        settle();
        // The primary navigation fragment is the shown tab's fragment; if another tab is shown,
        // the cast throws.
        android.view.ViewGroup tiles = ((com.fennotro.ui.SettingsFragment) h.getSupportFragmentManager()
                .findFragmentById(com.sr_plus.R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment()).serviceGrid;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (Screens.visibleText(tiles.getChildAt(i)).contains(h.getString(label))) tiles.getChildAt(i).performClick();
        }
        return follow(h);
    }

    /** For the logged-in user, opens the home screen's Reports tab, taps its menu item of that label and answers the screen it opens. */
    protected <T extends Activity> T reportsTile(int label) {
        com.fennotro.HomeActivity h = Robolectric.buildActivity(com.fennotro.HomeActivity.class).setup().get();
        settle();
        com.fennotro.HomeActivity.bottomNavigationView.setSelectedItemId(com.sr_plus.R.id.navigation_reports);
        settle();
        android.widget.GridView menu = ((com.fennotro.ui.ReportsFragment) h.getSupportFragmentManager()
                .findFragmentById(com.sr_plus.R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment()).menuGrid;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Unlike the tile grids, the label must equal the adapter item exactly. The view
            // passed is null and the id is the position, so the click listener must not use the
            // view.
            if (h.getString(label).equals(menu.getAdapter().getItem(i))) menu.performItemClick(null, i, i);
        }
        return follow(h);
    }

    /** Opens the screen that the given one started last (as the app would), after settle(). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from) {
        // This takes the intent off Robolectric's record, so a second call on the same screen
        // returns another intent or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        try {
            // Only an intent naming a component can be followed, since the class is loaded by that
            // name.
            Class<T> k = (Class<T>) Class.forName(next.getComponent().getClassName());
            // The started intent is passed on so the new screen receives its extras.
            T a = Robolectric.buildActivity(k, next).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the server has answered every request it received and nothing
     * new (no task, no request) came for 500 ms; at most 15 s.
     */
    /**
     * The activity the screen starts once the refer image has loaded: Picasso decodes on its own thread and
     * hands loaded images over in batches 200 ms apart (on the test's clock), so the clock is moved on, with
     * the collector run each time, until the screen starts one (at most 10 s).
     */
    protected Intent awaitStarted(Activity screen) {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            System.gc();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            settle();
            // This stays null if no screen was started in any round; callers must check for that.
            started = shadowOf(screen).getNextStartedActivity();
        }
        return started;
    }

    protected void settle() {
        long end = System.currentTimeMillis() + 15000, quietSince = System.currentTimeMillis();
        // This is a snapshot of the requests begun so far; a change in it counts as activity.
        int seen = server.started();
        while (System.currentTimeMillis() < end) {
            // isIdle is read before idle(), because once idle() has drained the queue the looper
            // would always look idle.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // A request begun since the last round counts even if it was already answered; an
            // unanswered one keeps the quiet timer from starting.
            if (busy || server.started() != seen || server.answered() != server.started()) {
                seen = server.started();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is kept and waiting stops, so the caller continues with the
                // work unsettled.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
