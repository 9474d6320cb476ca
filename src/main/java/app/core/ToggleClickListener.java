/*
 * Click handler that opens or closes a help entry's answer panel and keeps the arrow icon and
 * divider in step with it.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sr_plus.R;

public final class ToggleClickListener implements View.OnClickListener {
    public final LinearLayout answersLayout;
    public final ImageView arrowView;
    public final View dividerView;

    public ToggleClickListener(LinearLayout linearLayout, ImageView imageView, View view) {
        this.answersLayout = linearLayout;
        this.arrowView = imageView;
        this.dividerView = view;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view itself is not used; the parameter is reused to point at the panel.
        view = this.answersLayout;
        // 8 is View.GONE and 0 is View.VISIBLE, so a gone panel opens, and a visible or merely
        // invisible one collapses.
        int n = view.getVisibility() == 8 ? 0 : 8;
        view.setVisibility(n);
        if (this.answersLayout.getVisibility() == 0) {
            this.arrowView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
        } else {
            this.arrowView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
        }
        // The divider copies the panel's new visibility, so the two show or hide together.
        this.dividerView.setVisibility(this.answersLayout.getVisibility());
    }
}
