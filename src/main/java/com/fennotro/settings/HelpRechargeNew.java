/*
 * Shows four recharge help tiles (prepaid, postpaid, dth and landline) and opens HelpDetails for
 * whichever one is tapped. Each click listener builds its own RechargeHelp from string resources
 * at tap time, a title plus eight lines, and puts it in the intent under the key "Help". No state
 * is kept between taps apart from the four frame views, so every tap makes a fresh object.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.sr_plus.R;

import java.util.ArrayList;

import app.core.ViewUtils;

public class HelpRechargeNew extends AppCompatActivity {
    /**
     * Set once in onCreate from the layout; the click listeners and the click-effect helper both
     * use these references.
     */
    public FrameLayout prepaid_frame, postpaid_frame, dth_frame, landline_frame;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_recharge_new);

        getSupportActionBar().setTitle(R.string.recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prepaid_frame = findViewById(R.id.prepaid_frame);
        postpaid_frame = findViewById(R.id.postpaid_frame);
        dth_frame = findViewById(R.id.dth_frame);
        landline_frame = findViewById(R.id.landline_frame);

        prepaid_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lines are added in a fixed order: h1, then h11 to h16, then h10. The list always
                // holds eight entries.
                ArrayList<String> items = new ArrayList<>();
                items.add(getResources().getString(R.string.h1));
                items.add(getResources().getString(R.string.h11));
                items.add(getResources().getString(R.string.h12));
                items.add(getResources().getString(R.string.h13));
                items.add(getResources().getString(R.string.h14));
                items.add(getResources().getString(R.string.h15));
                items.add(getResources().getString(R.string.h16));
                // h10 takes one format argument, the app_name string, so the app name appears
                // inside that line.
                items.add(getResources().getString(R.string.h10, getResources().getString(R.string.app_name)));

                // The title and lines are wrapped together so the details screen receives a single
                // extra.
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.prepaid_mobile_recharge), items);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                // putExtra accepts such an object only as Serializable or Parcelable, so
                // RechargeHelp must implement one of them. Any reader of this intent has to use
                // the same "Help" key.
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        postpaid_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same shape as prepaid but using the h4 series, with h40 as the formatted last
                // line and postpaid_mobile_recharge as the title.
                ArrayList<String> items = new ArrayList<>();
                items.add(getResources().getString(R.string.h4));
                items.add(getResources().getString(R.string.h41));
                items.add(getResources().getString(R.string.h42));
                items.add(getResources().getString(R.string.h43));
                items.add(getResources().getString(R.string.h44));
                items.add(getResources().getString(R.string.h45));
                items.add(getResources().getString(R.string.h46));
                items.add(getResources().getString(R.string.h40, getResources().getString(R.string.app_name)));

                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.postpaid_mobile_recharge), items);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        dth_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the h2 series and the dth_recharge title, the same content HelpRecharge
                // shows for its second group.
                ArrayList<String> items = new ArrayList<>();
                items.add(getResources().getString(R.string.h2));
                items.add(getResources().getString(R.string.h21));
                items.add(getResources().getString(R.string.h22));
                items.add(getResources().getString(R.string.h23));
                items.add(getResources().getString(R.string.h24));
                items.add(getResources().getString(R.string.h25));
                items.add(getResources().getString(R.string.h26));
                items.add(getResources().getString(R.string.h20, getResources().getString(R.string.app_name)));

                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.dth_recharge), items);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        landline_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the h5 series, and its title comes from landline_bill rather than a
                // recharge string.
                ArrayList<String> items = new ArrayList<>();
                items.add(getResources().getString(R.string.h5));
                items.add(getResources().getString(R.string.h51));
                items.add(getResources().getString(R.string.h52));
                items.add(getResources().getString(R.string.h53));
                items.add(getResources().getString(R.string.h54));
                items.add(getResources().getString(R.string.h55));
                items.add(getResources().getString(R.string.h56));
                items.add(getResources().getString(R.string.h50, getResources().getString(R.string.app_name)));

                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.landline_bill), items);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });
        // Called once all four listeners are attached, passing every tile to the shared
        // click-effect helper.
        ViewUtils.applyClickEffects(
                prepaid_frame, postpaid_frame, dth_frame, landline_frame
        );
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up runs the Back behaviour, then returns the default Up result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
