/*
 * Builds a bottom sheet that shows an order's progress as five timeline rows: placed, ordered,
 * packed, shipped and delivered. The placed and delivered rows get only their dates, from placedAt
 * and deliveredAt. The ordered, packed and shipped rows are lit from entries in statusHistory:
 * each entry's order_status picks a row, which gets its formatted date, a black title, a
 * check-mark marker and a black icon on its button. Every view is looked up in showTrackingSheet,
 * so the view fields are unset until it has run.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sr_plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.store.OrderStatus;

public final class TrackOrderSheet {
    public Context context;
    public String placedAt, deliveredAt;
    public JSONArray statusHistory;
    public FloatingActionButton fabOrdered, fabPacked, fabShipped;
    public TextView orderedTitle, packedTitle, shippedTitle;
    public TextView placedDateText, orderedDateText, packedDateText, shippedDateText, deliveredDateText;
    public TimelineView placedTimeline, orderedTimeline, packedTimeline, shippedTimeline, deliveredTimeline;

    /**
     * statusHistory is read as an array of objects, each with order_status and status_date
     * strings. deliveredAt must not be null, since equals is called on it.
     */
    public TrackOrderSheet(Context context, String placedAt, String deliveredAt, JSONArray statusHistory) {
        this.context = context;
        this.placedAt = placedAt;
        this.deliveredAt = deliveredAt;
        this.statusHistory = statusHistory;
    }

    public final void showTrackingSheet() {
        View view = LayoutInflater.from(context).inflate(R.layout.track_order_layout, null);
        FloatingActionButton fabPlaced = view.findViewById(R.id.fab1);
        fabOrdered = view.findViewById(R.id.fab2);
        fabPacked = view.findViewById(R.id.fab3);
        fabShipped = view.findViewById(R.id.fab4);
        FloatingActionButton fabDelivered = view.findViewById(R.id.fab5);

        TextView placed = view.findViewById(R.id.textView1);
        orderedTitle = view.findViewById(R.id.textView2);
        packedTitle = view.findViewById(R.id.textView3);
        shippedTitle = view.findViewById(R.id.textView4);
        TextView delivered = view.findViewById(R.id.textView5);

        placedDateText = view.findViewById(R.id.textView11);
        orderedDateText = view.findViewById(R.id.textView22);
        packedDateText = view.findViewById(R.id.textView33);
        shippedDateText = view.findViewById(R.id.textView44);
        deliveredDateText = view.findViewById(R.id.textView55);

        placedTimeline = view.findViewById(R.id.timeline1);
        orderedTimeline = view.findViewById(R.id.timeline2);
        packedTimeline = view.findViewById(R.id.timeline3);
        shippedTimeline = view.findViewById(R.id.timeline4);
        deliveredTimeline = view.findViewById(R.id.timeline5);

        // All five lines start as NORMAL, and later steps change only the markers and icons.
        placedTimeline.initLine(TimelineView.LineType.NORMAL);
        orderedTimeline.initLine(TimelineView.LineType.NORMAL);
        packedTimeline.initLine(TimelineView.LineType.NORMAL);
        shippedTimeline.initLine(TimelineView.LineType.NORMAL);
        deliveredTimeline.initLine(TimelineView.LineType.NORMAL);

        // Stays empty when placedAt does not match yyyy-MM-dd HH:mm:ss, so a malformed timestamp
        // shows a blank date instead of failing.
        String orderDate = "";
        try {
            // Both patterns use the default locale and time zone, so month names and the AM/PM
            // marker follow the device. A stored hour of 14 comes out as 02 with the PM marker.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(placedAt);
            orderDate = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        placedDateText.setText(orderDate);

        // The delivered date is filled only when deliveredAt is not the four-letter text "null".
        // Otherwise that row's date stays as the layout set it.
        if (!deliveredAt.equals("null")) {
            String delivery = "";
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(deliveredAt);
                delivery = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            deliveredDateText.setText(delivery);
        }

        // A JSONException from any entry, such as a missing key, ends the loop at that entry, so
        // later entries are not applied, but the sheet is still shown.
        try {
            for (int i = 0; i < statusHistory.length(); i++) {
                JSONObject object = statusHistory.getJSONObject(i);
                String orderStatus = object.getString("order_status");
                String statusDate = object.getString("status_date");

                String statusTime = "";
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(statusDate);
                    statusTime = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Both stay null when the status matches none of the three tracked names, so that
                // entry is skipped without touching any row.
                Drawable roundedDrawable = null;
                FloatingActionButton current = null;

                // Set Current Stage
                if (orderStatus.equals(OrderStatus.ORDERED.toString())) {
                    // If a status appears more than once in the history, the later entry's date
                    // replaces the earlier one.
                    orderedDateText.setText(statusTime);
                    orderedTitle.setTextColor(Color.BLACK);
                    orderedTimeline.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    // The icon is copied from its constant state and mutated before tinting, so
                    // the black MULTIPLY filter applies only to this copy and not to other users
                    // of the same resource.
                    roundedDrawable = context.getResources().getDrawable(R.drawable.ic_outline_update_24, null).getConstantState().newDrawable();
                    roundedDrawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    current = fabOrdered;
                } else if (orderStatus.equals(OrderStatus.PACKED.toString())) {
                    packedDateText.setText(statusTime);
                    packedTitle.setTextColor(Color.BLACK);
                    packedTimeline.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    roundedDrawable = context.getResources().getDrawable(R.drawable.ic_outline_archive_24, null).getConstantState().newDrawable();
                    roundedDrawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    current = fabPacked;
                } else if (orderStatus.equals(OrderStatus.SHIPPED.toString())) {
                    shippedDateText.setText(statusTime);
                    shippedTitle.setTextColor(Color.BLACK);
                    shippedTimeline.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    roundedDrawable = context.getResources().getDrawable(R.drawable.ic_outline_local_shipping_24, null).getConstantState().newDrawable();
                    roundedDrawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    current = fabShipped;
                }

                if (roundedDrawable != null)
                    current.setImageDrawable(roundedDrawable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The sheet is shown only after every row is filled.
        BottomSheetDialog sheet = new BottomSheetDialog(context);
        sheet.setContentView(view);
        sheet.show();
    }
}
