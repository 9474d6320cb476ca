/*
 * Lists the stored notifications and marks them all as read when the screen is created.
 * onCreateView reads a JSON array from the "notif" key of the "notif_pref" preferences and builds
 * one NotificationItem per entry for NotificationAdapter. It then writes the array back with every
 * is_read set to true and asks HomeActivity to recount unread notifications, so the count is taken
 * after that write. The host must be a HomeActivity for both casts to succeed.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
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

public class NotificationsFragment extends Fragment {

    public ListView listView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity)getActivity()).lockDrawer();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        listView = (ListView)view.findViewById(R.id.lvNotifications);
        RelativeLayout emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);

        // The empty view is shown while the list has no adapter or no rows. That covers a missing
        // key and a parse failure as well as an empty array.
        listView.setEmptyView(emptyView);

        ArrayList<NotificationItem> notificationItems = new ArrayList<>();

        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if(sharedPreferences.contains("notif")) {
            String notif = sharedPreferences.getString("notif", "");
            try {
                JSONArray jsonArray = new JSONArray(notif);
                // Entries are walked from last to first, so the last stored entry appears at the
                // top of the list.
                for(int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String notif_title = object.getString("notif_title");
                    String notif_body = object.getString("notif_body");
                    String notif_date = object.getString("notif_date");
                    // getBoolean and getString throw when a key is missing. The exception goes to
                    // the outer catch, so no adapter is set and nothing is marked read.
                    boolean is_read = object.getBoolean("is_read");
                    String image_url = object.getString("image_url");
                    boolean is_cashback_shown = object.getBoolean("is_cashback_shown");

                    String notificationDateTime = "";
                    try {
                        // The date is reformatted from day/month/year with seconds into day, short
                        // month name, year, hours and minutes. Both formats use the device's
                        // default locale for month names and AM/PM markers. A date that cannot be
                        // parsed leaves the shown time empty instead of dropping the notification.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        Date date = dateFormat.parse(notif_date);
                        SimpleDateFormat notificationDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                        notificationDateTime = notificationDateFormat.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    NotificationItem notificationItem = new NotificationItem(notificationDateTime, notif_title, notif_body, image_url);
                    notificationItems.add(notificationItem);
                }

                NotificationAdapter adapter = new NotificationAdapter(requireContext(), notificationItems);
                listView.setAdapter(adapter);

                // The array is rebuilt in stored order, so the saved data keeps its ordering while
                // every entry gets is_read true. commit writes synchronously, before the unread
                // count is taken below.
                JSONArray notificationArray = new JSONArray();
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    object.put("is_read", true);
                    notificationArray.put(object);
                }
                String noti = notificationArray.toString();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("notif", noti);
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ((HomeActivity) requireActivity()).countUnreadNotifications();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
