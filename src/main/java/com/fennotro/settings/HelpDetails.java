/*
 * Shows one help topic passed in as a RechargeHelp under the Help extra. Its title goes to the
 * action bar, its first string to the header and its last string to the footer. Every string
 * between them becomes an inflated step row added to steps_layout, and all strings are rendered as
 * HTML.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.data.RechargeHelp;
import com.sr_plus.R;

import java.util.ArrayList;

public class HelpDetails extends AppCompatActivity {

    public TextView headerText, footerText;
    public LinearLayout stepsLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        headerText = (TextView) findViewById(R.id.tvHeader);
        footerText = (TextView) findViewById(R.id.tvFooter);
        stepsLayout = (LinearLayout) findViewById(R.id.steps_layout);

        Intent intent = getIntent();
        // Without the Help extra, none of the views below are filled and no topic title is set.
        if (intent.hasExtra("Help")) {
            RechargeHelp help = (RechargeHelp) intent.getSerializableExtra("Help");

            getSupportActionBar().setTitle(help.getTitle());
            ArrayList<String> ans = help.getDataList();
            // The list must hold at least one string, or get(0) throws. With exactly one string,
            // that string is both header and footer and no steps are added.
            String headerData = ans.get(0);
            String footerData = ans.get(ans.size() - 1);

            // From Android N onward the fromHtml overload with compact mode is used; older
            // versions only have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                headerText.setText(Html.fromHtml(headerData, Html.FROM_HTML_MODE_COMPACT));
                footerText.setText(Html.fromHtml(footerData, Html.FROM_HTML_MODE_COMPACT));
            } else {
                headerText.setText(Html.fromHtml(headerData));
                footerText.setText(Html.fromHtml(footerData));
            }

            // Steps are indices 1 to size-2, so a nine-string list, as sent for electricity, gives
            // seven rows, i = 1 to 7.
            for (int i = 1; i < ans.size()-1; i++) {
                View view = LayoutInflater.from(HelpDetails.this).inflate(R.layout.help_view, null);
                TextView tvNews = (TextView) view.findViewById(R.id.tvNews);
                View v = (View) view.findViewById(R.id.view);

                String newsData = ans.get(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    tvNews.setText(Html.fromHtml(newsData, Html.FROM_HTML_MODE_COMPACT));
                else
                    tvNews.setText(Html.fromHtml(newsData));
                // Colours alternate by index: odd steps such as i = 1 get color_2, and even steps
                // such as i = 2 get color_1.
                if (i % 2 == 0)
                    v.setBackgroundColor(ContextCompat.getColor(HelpDetails.this, R.color.color_1));
                else
                    v.setBackgroundColor(ContextCompat.getColor(HelpDetails.this, R.color.color_2));

                stepsLayout.addView(view);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
