/*
 * Renders each help entry as one row showing its 1-based position, its title and all its lines
 * joined into a single HTML text view. Unlike the expandable adapter, nothing here is collapsed.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.click.FormUtils;
import com.fennotro.data.RechargeHelp;
import com.sr_plus.R;

import java.util.ArrayList;

public final class RechargeHelpAdapter extends ArrayAdapter<RechargeHelp> {
    public Context context;
    public ArrayList<RechargeHelp> items;
    public int layoutRes;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, and convertView is not reused.
        View row = LayoutInflater.from(this.context).inflate(this.layoutRes, null);
        TextView titleView = row.findViewById(R.id.txtQ);
        TextView linesView = row.findViewById(R.id.txtA);
        TextView positionView = row.findViewById(R.id.tvPosition);
        positionView.setText(Integer.toString(position + 1));
        RechargeHelp rechargeHelp = this.items.get(position);
        titleView.setText(rechargeHelp.getTitle());
        // Lines are joined with "<br>", so ["a", "b"] becomes "a<br>b". The separator is skipped
        // while the text is still empty, so empty leading lines add no break.
        String text = "";
        for (String item : rechargeHelp.getDataList()) {
            if (!text.equals("")) {
                text = FormUtils.concat(text, "<br>");
            }
            text = FormUtils.concat(text, item);
        }
        // FROM_HTML_MODE_COMPACT needs API 24; older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            linesView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            return row;
        }
        linesView.setText(Html.fromHtml(text));
        return row;
    }

    public RechargeHelpAdapter(Context context, ArrayList<RechargeHelp> arrayList) {
        super(context, R.layout.list_item_help, arrayList);
        this.context = context;
        this.items = arrayList;
        this.layoutRes = R.layout.list_item_help;
    }
}
