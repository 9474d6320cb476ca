/*
 * Feeds a RecyclerView with transaction report rows and narrows them by a search string.
 * setHistoryListItems must run first: it stores the list that is displayed and a separate full
 * copy of it. filter later rebuilds the displayed list from that copy. getItemCount and
 * onBindViewHolder both read the displayed list, so each filter call changes which rows exist, and
 * notifyDataSetChanged then redraws them. MyViewHolder looks up each row's views once, so binding
 * only sets text, backgrounds and colours.
 */
package com.prisavan.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

public final class TransReportAdapter extends RecyclerView.Adapter<TransReportAdapter.MyViewHolder> {

    /**
     * The constructor does not set this; only setHistoryListItems or setContext assign it.
     */
    public Context context;
    /**
     * The list the adapter shows; filter clears and refills it in place.
     */
    private ArrayList<Report> originalData;
    /**
     * Full copy taken in setHistoryListItems; filter only reads from it, so clearing the search
     * restores every row.
     */
    private ArrayList<Report> filteredData;

    /**
     * The context argument is not stored. Until setHistoryListItems runs, both lists are null, so
     * getItemCount or filter would throw NullPointerException.
     */
    public TransReportAdapter(final Context context) {
    }

    public final void setHistoryListItems(final Context context, final ArrayList<Report> list) {
        originalData = list;
        // A new list is built so that later filtering of the displayed list leaves this copy
        // intact.
        filteredData = new ArrayList<>();
        filteredData.addAll(list);
        this.context = context;
        notifyDataSetChanged();
    }

    /**
     * Keeps a row when the lowercased query is a substring of its operator, transaction id,
     * subscriber, user id, request id or status. Operator and status are lowercased before
     * matching, but the four id fields are not. So query "AB" becomes "ab" and misses a TransID of
     * "AB12" unless another field matches.
     */
    public final void filter(final String text) {
        var charText = text;
        var locale = Locale.getDefault();
        charText = charText.toLowerCase(locale);
        originalData.clear();
        // An empty query restores every row from the full copy, in its original order.
        if (charText.length() == 0) {
            originalData.addAll(filteredData);
        } else {
            Iterator<Report> iterator = filteredData.iterator();
            while (iterator.hasNext()) {
                Report wp = iterator.next();
                var title = wp.getOperator();
                var locale2 = Locale.getDefault();
                title = title.toLowerCase(locale2);
                // Each nested test runs only when the previous field missed. The continue is
                // reached only when all six fields miss, and any match falls through to the add
                // below.
                if (!title.contains(charText)) {
                    var transId = wp.getTransID();
                    if (!transId.contains(charText)) {
                        var subscriber = wp.getSubscriber();
                        if (!subscriber.contains(charText)) {
                            var userId = wp.getUserID();
                            if (!userId.contains(charText)) {
                                var reqId = wp.getReqID();
                                if (!reqId.contains(charText)) {
                                    var status = wp.getStatus();
                                    var locale3 = Locale.getDefault();
                                    status = status.toLowerCase(locale3);
                                    if (!status.contains(charText)) {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
                originalData.add(wp);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        var view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_trans_report, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every field is read by position from the displayed list, so after filter the positions
        // refer to the matching rows only.
        holder.getTv_card_aadharSdk().setText(originalData.get(position).getRefno());
        holder.getTv_title().setText(new StringBuilder().append(originalData.get(position).getRechType()).append("(").append(originalData.get(position).getOperator()).append(")").toString());
        holder.getTv_number().setText(new StringBuilder().append("Ref No : ").append(originalData.get(position).getOpRefno()).toString());
        String amount = originalData.get(position).getAmount();
        var amountText = originalData.get(position).getAmount();
        // indexOf returns -1 when the amount has no ".", and substring(0, -1) then throws
        // StringIndexOutOfBoundsException. The substring is therefore only taken when a decimal
        // point is present.
        var amt = amountText.indexOf(".");
        // Integer part of the amount; the result is not used
        if (amt >= 0) {
            amount.substring(0, amt);
        }
        // The shown amount comes from Util's getAfter2decimal, prefixed with the rupee sign,
        // independent of the substring above.
        holder.getTv_amount().setText(new StringBuilder().append("\u20B9").append(Util.Companion.getAfter2decimal(originalData.get(position).getAmount())).toString());

        holder.getTv_avl_balance().setText(originalData.get(position).getNetAmount());

        originalData.get(position).getTransDate();

        // Status is compared exactly and case-sensitively. "Success", "Pending" and "Refund" each
        // get their own background drawable and amount colour. Any other value, such as "success"
        // or "Failed", takes the last branch. Every branch writes the status text itself.
        if (originalData.get(position).getStatus().equals("Success")) {
            var status = originalData.get(position).getStatus();
            holder.getTv_status().setText( status );
            holder.getTv_status().setBackgroundResource( R.drawable.rect_greens);
            holder.getTv_amount().setTextColor(Color.parseColor("#008000"));
        } else if (originalData.get(position).getStatus().equals("Pending")) {
            var status = originalData.get(position).getStatus();
            holder.getTv_status().setText( status );
            holder.getTv_status().setBackgroundResource( R.drawable.rect_yellow_w_p);
            holder.getTv_amount().setTextColor(Color.parseColor("#FF9800"));
        } else if (originalData.get(position).getStatus().equals("Refund")) {
            var status = originalData.get(position).getStatus();
            holder.getTv_status().setText( status );
            holder.getTv_status().setBackgroundResource( R.drawable.rect_refund);
            holder.getTv_amount().setTextColor(Color.parseColor("#3F4757"));
        } else {
            var status = originalData.get(position).getStatus();
            holder.getTv_status().setText( status );
            holder.getTv_status().setBackgroundResource( R.drawable.rect_red_w_p);
            holder.getTv_amount().setTextColor(Color.parseColor("#C92E2E"));
        }
        holder.getTv_dateTime().setText(originalData.get(position).getTransDate());
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so after filter this is the number of matching rows.
        return originalData.size();
    }

    /**
     * Holds one row's views, found once by id, so that onBindViewHolder does no view lookups.
     */
    public static final class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_title;
        private final TextView tv_status;
        private final TextView tv_dateTime;
        private final TextView tv_avl_balance;
        private final TextView tv_amount;
        private final TextView tv_number;
        private final TextView tv_card_aadharSdk;
        private final ImageView img;

        public MyViewHolder(View view) {
            // requireNonNull throws NullPointerException for a null view before the superclass
            // receives it.
            super(Objects.requireNonNull(view));
            // Each found view is cast to the widget type this holder expects; a layout whose id
            // names a different widget type fails here with ClassCastException.
            View titleView = view.findViewById(R.id.textFishName);
            this.tv_title = (TextView) titleView;
            View imageView = view.findViewById(R.id.ivFish);
            this.img = (ImageView) imageView;
            View numberView = view.findViewById(R.id.textView11);
            this.tv_number = (TextView) numberView;
            View amountView = view.findViewById(R.id.pricetxt);
            this.tv_amount = (TextView) amountView;
            View dateTimeView = view.findViewById(R.id.datetime);
            this.tv_dateTime = (TextView) dateTimeView;
            View statusView = view.findViewById(R.id.statustxt);
            this.tv_status = (TextView) statusView;
            View balanceView = view.findViewById(R.id.availableBalance);
            this.tv_avl_balance = (TextView) balanceView;
            View cardView = view.findViewById(R.id.card_aadhar_sdk);
            this.tv_card_aadharSdk = (TextView) cardView;
        }

        public final TextView getTv_title() {
            return this.tv_title;
        }

        public final TextView getTv_number() {
            return this.tv_number;
        }

        public final TextView getTv_dateTime() {
            return this.tv_dateTime;
        }

        public final TextView getTv_status() {
            return this.tv_status;
        }

        public final TextView getTv_amount() {
            return this.tv_amount;
        }

        public final TextView getTv_avl_balance() {
            return this.tv_avl_balance;
        }

        public final TextView getTv_card_aadharSdk() {
            return this.tv_card_aadharSdk;
        }

        public final ImageView getImg() {
            return this.img;
        }
    }

    /**
     * Returns whichever context setHistoryListItems or setContext stored last, or null if neither
     * has run.
     */
    public final Context getContext() {
        return this.context;
    }

    /**
     * Replacing the context does not redraw any rows.
     */
    public final void setContext(Context context) {
        this.context = context;
    }
}
