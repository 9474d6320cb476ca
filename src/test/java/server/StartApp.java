package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (README): mvn test -Dtest=StartApp. Runs the manifest's launcher activity
 * under Robolectric against the stand-in server, on a device with Google Play services (its
 * availability check answers SUCCESS: gms.ShadowGoogleApiAvailability), as a first open, as an app opened before with nobody
 * logged in, and for a user who logged in before (mobile 9876543210, password password1, PIN 1234),
 * follows each screen it opens, and
 * for each screen reached prints its visible text and writes target/screens/NAME.png. While the
 * launcher is not in the build it says which excluded files keep it out, and shows each activity
 * of the manifest that is in the build instead.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = gms.ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class StartApp extends ServerTestBase {

    private final Map<String, Integer> shots = new HashMap<>();

    @Test
    public void start() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        // When the manifest declares no launcher, MainActivity is assumed.
        String launcher = launch != null ? launch.getComponent().getClassName() : "com.fennotro.MainActivity";
        System.out.println("START: stand-in server at " + server.url() + ", launcher " + launcher);
        // A class whose source is excluded from the build is not on the classpath, so
        // Class.forName fails.
        if (!inBuild(launcher)) {
            System.out.println("START: " + launcher + " is not in the build yet. Excluded files it names:");
            for (String f : excludedNames(launcher)) System.out.println("  " + f);
            // The login comes first so that screens needing a logged-in user can open.
            loginAs(register("9876543210", "password1", "1234", 1000));
            ActivityInfo[] all = c.getPackageManager().getPackageInfo(c.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities;
            // activities is null when the package declares none.
            for (ActivityInfo a : all == null ? new ActivityInfo[0] : all) {
                // Each activity is opened on its own and the screens it starts are not followed.
                if (inBuild(a.name)) run(new Intent().setClassName(c, a.name), 1);
            }
            return;
        }
        if (launch == null) launch = new Intent().setClassName(c, launcher);
        System.out.println("START: first open");
        // This runs before any preference is written, so the app sees a first open.
        run(launch, 10);
        System.out.println("START: opened before, nobody logged in");
        c.getSharedPreferences("app_open_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_app_open", false).commit();
        run(launch, 10);
        System.out.println("START: a user who logged in before");
        // The user is registered on an empty state, left clear of the sessions and calls of the
        // two earlier runs.
        state.reset();
        loginAs(register("9876543210", "password1", "1234", 1000));
        run(launch, 10);
    }

    /** Opens the screen of the intent, then each screen that one opens, at most max screens. */
    private void run(Intent intent, int max) {
        for (int i = 0; intent != null && i < max; i++) {
            // Everything after the last dot is kept: com.fennotro.MainActivity and .MainActivity
            // both give MainActivity.
            String name = intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
            Activity a;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> k = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                a = Robolectric.buildActivity(k, intent).setup().get();
                settle();
            } catch (Throwable e) {
                System.out.println("SCREEN " + name + " failed to open: " + e);
                return;
            }
            show(name, a.getWindow().getDecorView(), Screens.visibleText(a));
            // The latest dialog may belong to an earlier screen, so only one still showing is
            // recorded. It is dismissed so it is not recorded again for the next screen.
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                show(name + "-dialog", d.getWindow().getDecorView(), Screens.visibleText(d));
                d.dismiss();
            }
            intent = shadowOf(a).getNextStartedActivity();
            // Screens that start activities through the application context are recorded on the
            // application, not on the activity.
            if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component leaves the app, which ends the chain.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  opens outside the app: " + intent);
                intent = null;
            }
        }
    }

    private void show(String name, android.view.View root, List<String> text) {
        // The same screen is reached in each run, so the second capture of MainActivity is saved
        // as MainActivity-2.png.
        int n = shots.merge(name, 1, Integer::sum);
        String file = n == 1 ? name : name + "-" + n;
        System.out.println("SCREEN " + file + ": " + String.join(" | ", text));
        try {
            // A failure to render only loses the picture; the text was already printed.
            Screens.savePng(root, new File("target/screens/" + file + ".png"));
        } catch (Throwable e) {
            System.out.println("  no picture: " + e);
        }
    }

    private static boolean inBuild(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** The files of pom.xml's excludes that the class's source names (imports, same package). */
    private static List<String> excludedNames(String className) throws Exception {
        String path = className.replace('.', '/') + ".java";
        String pkg = path.substring(0, path.lastIndexOf('/') + 1);
        String src = new String(Files.readAllBytes(new File("src/main/java/" + path).toPath()), StandardCharsets.UTF_8);
        String pom = new String(Files.readAllBytes(new File("pom.xml").toPath()), StandardCharsets.UTF_8);
        TreeSet<String> names = new TreeSet<>();
        // Every capitalised word counts as a name, including words in comments and strings.
        Matcher m = Pattern.compile("\\b([A-Z]\\w*)\\b").matcher(src);
        while (m.find()) names.add(m.group(1));
        List<String> out = new ArrayList<>();
        Matcher e = Pattern.compile("<exclude>([^<]+)</exclude>").matcher(pom);
        while (e.find()) {
            String f = e.group(1);
            String simple = f.replaceFirst(".*/", "").replaceFirst("\\.java$", "");
            // Excludes match only as plain paths like com/fennotro/Foo.java, and a wildcard
            // pattern never matches. A same-package match needs the file directly in pkg:
            // com/fennotro/ui/X.java does not match pkg com/fennotro/.
            boolean named = f.equals(path)
                    || (f.startsWith(pkg) && f.indexOf('/', pkg.length()) < 0 && names.contains(simple))
                    || src.contains("import " + f.replaceFirst("\\.java$", "").replace('/', '.') + ";");
            if (named) out.add(f);
        }
        return out;
    }
}
