/*
 * Click handler on LoginActivity that builds a WhatsApp send link from the phone number in a
 * TextView and opens it through a chooser.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public final class WhatsAppShareClickListener implements View.OnClickListener {

    public final TextView phoneView;
    public final LoginActivity loginActivity;

    public WhatsAppShareClickListener(LoginActivity loginActivity, TextView phoneView) {
        this.loginActivity = loginActivity;
        this.phoneView = phoneView;
    }

    @Override
    public final void onClick(View v) {
        // Only the ends are trimmed and 91 is placed before the text, so " 12345 " gives
        // phone=9112345; inner spaces or a leading + stay in the link.
        String url = "https://api.whatsapp.com/send?phone=91" + phoneView.getText().toString().trim();

        Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The chooser is given an empty title.
        loginActivity.startActivity(Intent.createChooser(whatsAppIntent,""));
    }
}
