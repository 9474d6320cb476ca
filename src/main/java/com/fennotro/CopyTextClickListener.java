/*
 * Click handler that reads the given TextView's text, trimmed through InputHelper, and passes it
 * to HomeActivity.openWhatsApp; the text is read at click time, not when the listener is built.
 */
package com.fennotro;

import app.click.InputHelper;

import android.view.View;
import android.widget.TextView;

public final class CopyTextClickListener implements View.OnClickListener {

    public final TextView textView;
    public final HomeActivity homeActivity;

    public CopyTextClickListener(HomeActivity homeActivity, TextView textView) {
        this.homeActivity = homeActivity;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        homeActivity.openWhatsApp(InputHelper.getTrimmedText(textView));
    }
}
