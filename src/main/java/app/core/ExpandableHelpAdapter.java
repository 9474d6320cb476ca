/*
 * Builds an accordion-style help list. Each row shows a 1-based number and a title, and the
 * entry's HTML lines are inflated as sub-items into a panel that starts collapsed. A
 * ToggleClickListener on the row opens and closes that panel and flips the arrow.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.RechargeHelp;
import com.sr_plus.R;

import java.util.ArrayList;

public final class ExpandableHelpAdapter extends ArrayAdapter<RechargeHelp> {
    public Context context;
    public ArrayList<RechargeHelp> items;
    public int layoutRes;

    @Override
    public final View getView(int n, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and starts collapsed, so a panel opened earlier
        // shows closed again once its row is rebuilt.
        View itemView = LayoutInflater.from(this.context).inflate(this.layoutRes, null);
        TextView titleView = (TextView)itemView.findViewById(R.id.txt);
        ImageView arrowView = (ImageView)itemView.findViewById(R.id.imageView);
        LinearLayout linearLayout = (LinearLayout)itemView.findViewById(R.id.linearLayout);
        TextView countView = (TextView)itemView.findViewById(R.id.tvCount);
        View dividerView = itemView.findViewById(R.id.view);
        // Numbers are 1-based: position 0 shows "1.".
        countView.setText(String.valueOf(n + 1) + ".");
        RechargeHelp rechargeHelp = this.items.get(n);
        titleView.setText(rechargeHelp.getTitle());
        arrowView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
        // Panel and divider start hidden to match the down arrow; ToggleClickListener keeps the
        // three in step after that.
        linearLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        for (String text : rechargeHelp.getDataList()) {
            // Each line gets its own sub-item view, parsed as HTML: in compact mode on API 24 and
            // up, with the one-argument legacy call below that.
            View subItemView = LayoutInflater.from(this.context).inflate(R.layout.list_sub_item_help, null);
            ((TextView)subItemView.findViewById(R.id.txt))
                    .setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(text));
            linearLayout.addView(subItemView);
        }
        itemView.setOnClickListener(new ToggleClickListener(linearLayout, arrowView, dividerView));
        // An entry with no lines shows only its title, in normal typeface aligned to the text
        // start. It has no arrow and no number, and tapping it reveals only an empty panel.
        if (rechargeHelp.getDataList().size() == 0) {
            arrowView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            titleView.setTypeface(Typeface.DEFAULT);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }
        return itemView;
    }

    public ExpandableHelpAdapter(Context context, ArrayList<RechargeHelp> arrayList) {
        super(context, R.layout.list_item_help_1, arrayList);
        this.context = context;
        this.items = arrayList;
        this.layoutRes = R.layout.list_item_help_1;
    }
}
