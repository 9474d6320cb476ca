/*
 * Checks four screens reached from home: the bank list for account opening, saved notifications,
 * the in-app web page and the news list. The bank test needs a logged-in user and a settle()
 * before its list is read. The notification tests instead seed the notif_pref shared preferences
 * before the activity is built, and the web and news tests pass their data as intent extras. Rows
 * are read by asking the list's adapter for a view and reading a TextView in it by id.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ServerTestBase;

/** The home screen's own pages: bank account opening, notifications, web pages. */
public class HomePagesTest extends ServerTestBase {

    /**
     * Casts the found view to TextView, so the id must name a TextView inside the given row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bankAccountOpeningListsTheBanksAndOpensTheChosenOne() {
        loginAs(register("9876500001", "pass1234", "1234", 100));

        BankAccountOpening screen = Robolectric.buildActivity(BankAccountOpening.class).setup().get();
        settle();

        ListView list = screen.findViewById(R.id.listView);
        // Three banks are listed. Row 1 is the second one, and clicking it must start an
        // ACTION_VIEW intent for that bank's opening page.
        assertEquals(3, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("HDFC Bank", text(second, R.id.tvBankName));

        second.performClick();
        // The started intent is read back from the activity's shadow, which is how the test sees
        // the browser being opened.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/open/hdfc", opened.getDataString());
    }

    /**
     * Builds one stored notification in the JSON shape the notification screen reads, with is_read
     * false and an empty image URL.
     */
    private static JSONObject notif(int id, String title, String body, String date) throws Exception {
        return new JSONObject().put("id", id).put("notif_title", title).put("notif_body", body)
                .put("notif_date", date).put("is_read", false).put("image_url", "").put("is_cashback_shown", true);
    }

    @Test
    public void notificationsShowNewestFirstAndAreMarkedRead() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The two entries are saved oldest first, on 1 December and then 2 December. The screen is
        // expected to put "PAYMENT ADDED", the later one, at position 0.
        JSONArray saved = new JSONArray()
                .put(notif(1, "RECHARGE SUCCESS", "Mobile recharge of 199 done", "01/12/2026 10:15:00 AM"))
                .put(notif(2, "PAYMENT ADDED", "500 added to wallet", "02/12/2026 06:30:00 PM"));
        // commit() writes synchronously, so the preference is in place before the activity reads
        // it during setup().
        c.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).edit().putString("notif", saved.toString()).commit();

        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();

        ListView list = screen.findViewById(R.id.lvNotifications);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("PAYMENT ADDED", ((core.NotificationItem) list.getAdapter().getItem(0)).title);
        assertEquals("Notifications", screen.getSupportActionBar().getTitle().toString());
        // The saved list is read again after setup: both entries must now have is_read true, so
        // opening the screen marks what it shows as read.
        JSONArray after = new JSONArray(c.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", ""));
        assertTrue(after.getJSONObject(0).getBoolean("is_read") && after.getJSONObject(1).getBoolean("is_read"));
    }

    @Test
    public void notificationsWithNoneSavedShowTheEmptyView() {
        // Nothing is written to notif_pref here, so the list has no rows and its empty view must
        // be visible.
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lvNotifications);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }

    @Test
    public void webPageShowsItsTitleAndLoadsOnlyWebAddresses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("Title", "Terms and Conditions").putExtra("Url", "https://example.com/terms");
        // The https address is loaded exactly as given, and the Title extra becomes the action bar
        // title.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Terms and Conditions", screen.getSupportActionBar().getTitle().toString());
        assertEquals("https://example.com/terms", shadowOf(screen.webView).getLastLoadedUrl());

        Intent local = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("Title", "File").putExtra("Url", "file:///sdcard/x.html");
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class, local).setup().get();
        // A file: address must not be loaded at all, so the shadow's last loaded URL stays null.
        assertEquals(null, shadowOf(other.webView).getLastLoadedUrl());
    }

    @Test
    public void newsListShowsEachItemAsText() {
        java.util.ArrayList<com.fennotro.data.NewsPanel> news = new java.util.ArrayList<>();
        // The first text holds HTML bold tags. The row is expected to show the rendered text
        // without the tags, and trim() removes surrounding whitespace before the comparison.
        for (String text : new String[]{"<b>Recharge</b> offers this week", "Bill payments open till 9 PM"}) {
            com.fennotro.data.NewsPanel item = new com.fennotro.data.NewsPanel();
            item.setNews(text);
            news.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsList.class).putExtra("NewsList", news);
        NewsList screen = Robolectric.buildActivity(NewsList.class, intent).setup().get();

        ListView list = screen.findViewById(R.id.lvNews);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Recharge offers this week", text(list.getAdapter().getView(0, null, list), R.id.tvNews).trim());
        assertEquals("Bill payments open till 9 PM", text(list.getAdapter().getView(1, null, list), R.id.tvNews).trim());
    }
}
