/*
 * Lists notifications stored as a JSON array under the notif key of notif_pref. The array is
 * walked from last to first, so the last stored entry appears at the top. Each entry's date is
 * reformatted for display before a NotificationAdapter is set on the list. Afterwards every stored
 * entry is marked is_read and written back, so opening this screen counts as reading all of them.
 * A JSON error in the read loop skips both the adapter and the marking.
 */
package com.fennotro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.NotificationAdapter;
import core.NotificationItem;

public class NotificationsActivity extends AppCompatActivity {

    public ListView notificationsListView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationsListView = (ListView) findViewById(R.id.lvNotifications);
        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        // The empty view shows until an adapter with items is set, which covers a missing key and
        // a failed parse.
        notificationsListView.setEmptyView(emptyView);

        ArrayList<NotificationItem> notificationItems = new ArrayList<NotificationItem>();
        SharedPreferences preferences = getSharedPreferences("notif_pref", MODE_PRIVATE);

        if (preferences.contains("notif")) {
            String notif = preferences.getString("notif", "");
            try {
                JSONArray jsonArray = new JSONArray(notif);
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // All six keys are required; getString or getBoolean throws JSONException on a
                    // missing one, which ends all processing.
                    String notif_title = jsonObject.getString("notif_title");
                    String notif_desc = jsonObject.getString("notif_body");
                    String notif_date = jsonObject.getString("notif_date");
                    Boolean is_read = jsonObject.getBoolean("is_read");
                    String image_url = jsonObject.getString("image_url");

                    Boolean isCashback = jsonObject.getBoolean("is_cashback_shown");

                    // Parsing input string to Date object
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    // Input is day/month/year with seconds and a 12-hour marker. Output drops the
                    // seconds and uses a short month name. Both formats use the default locale for
                    // month names and the marker.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");

                    // Stays empty when parsing fails, so the row is still shown, without a date.
                    String out_date = "";
                    try {
                        Date date_obj = inputFormat.parse(notif_date);
                        out_date = outputFormat.format(date_obj);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    NotificationItem notificationItem = new NotificationItem(
                            out_date, notif_title, notif_desc, image_url
                    );
                    notificationItems.add(notificationItem);
                }

                NotificationAdapter notificationAdapter = new NotificationAdapter(
                        this, notificationItems
                );
                notificationsListView.setAdapter(notificationAdapter);


                // Rebuilds the array in its stored order with is_read set true on each existing
                // JSONObject.
                JSONArray tempJsonArray = new JSONArray();
                for (int j = 0; j < jsonArray.length(); j++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    jsonObject.put("is_read", true);
                    tempJsonArray.put(jsonObject);
                }

                notif = tempJsonArray.toString();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("notif", notif);

                // commit writes synchronously, so the read state is saved before onCreate returns.
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
