/*
 * Compares the installed app version with the version shown on the app's Play Store page, which is
 * fetched in the background with Jsoup. doInBackground scrapes the version and records in
 * fetchSucceeded whether the fetch worked. onPostExecute then runs on the main thread, compares
 * the scraped version with the installed versionName and calls showUpdateDialog; nothing is
 * reported after a failed fetch.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.fennotro.HomeActivity;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import network.NetworkUtils;

public final class VersionCheckTask extends AsyncTask {
    public Context context;
    /**
     * Must be a HomeActivity, because onPostExecute casts it to one.
     */
    public ConfigMarker listener;
    public boolean updateAvailable, fetchSucceeded;
    public String latestVersion = "", lastFetchedVersion = "";

    public VersionCheckTask(Context context, ConfigMarker listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        try {
            // Set before the fetch so that only being offline or a caught exception or throwable can clear it.
            fetchSucceeded = true;
            if (NetworkUtils.isConnected(context)) {
                // The app's store page, whose details block lists the published version.
                Connection connection = Jsoup.connect("https://play.google.com/store/apps/details?id="
                        + context.getPackageName() + "&hl=en");
                // Allows up to 60000 ms, one minute, for the page request.
                connection.timeout(60000);
                // If the selector finds no element, first() returns null and ownText() throws, and
                // the catch below records that as a failed fetch.
                String version = connection.get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
                lastFetchedVersion = version;
                return lastFetchedVersion;
            } else {
                fetchSucceeded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            fetchSucceeded = false;
        } catch (Throwable t) {
            fetchSucceeded = false;
        }
        return lastFetchedVersion;
    }

    @Override
    public final void onPostExecute(Object o) {
        String s = (String) o;
        if (fetchSucceeded) {
            latestVersion = s;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Case is ignored, but otherwise the strings must match exactly; any other difference,
            // such as "1.2" against "1.2.0", counts as an update.
            if (packageInfo.versionName.equalsIgnoreCase(latestVersion)) {
                updateAvailable = false;
            } else {
                updateAvailable = true;
            }
            // Both branches call showUpdateDialog with the flag, so HomeActivity decides what to
            // show for either value.
            if (updateAvailable)
                ((HomeActivity) listener).showUpdateDialog(updateAvailable);

            else {
                ((HomeActivity) listener).showUpdateDialog(updateAvailable);

            }

        }
    }
}
