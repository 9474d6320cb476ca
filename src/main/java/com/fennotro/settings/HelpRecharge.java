/*
 * Shows recharge help as an expandable list. It builds two RechargeHelp groups, each a title plus
 * eight string lines, and hands them to ExpandableHelpAdapter, which the ListView uses to draw
 * them. Groups keep the order they were added in: prepaid first, then the dth_recharge group. All
 * text is read from resources when the screen is created, so it follows the locale in effect at
 * that moment.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.sr_plus.R;

import java.util.ArrayList;

import app.core.ExpandableHelpAdapter;

public class HelpRecharge extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_recharge);

        getSupportActionBar().setTitle(R.string.recharge);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView lvRecharge = findViewById(R.id.lvRecharge);

        ArrayList<RechargeHelp> rechargeHelpArrayList = new ArrayList<>();
        ArrayList<String> items;

        // A new list is assigned for the second group, so the two groups never share one list
        // object.
        items = new ArrayList<>();
        items.add(getResources().getString(R.string.h1));
        items.add(getResources().getString(R.string.h11));
        items.add(getResources().getString(R.string.h12));
        items.add(getResources().getString(R.string.h13));
        items.add(getResources().getString(R.string.h14));
        items.add(getResources().getString(R.string.h15));
        items.add(getResources().getString(R.string.h16));
        // The last line of each group is a format string whose single argument is filled with the
        // app_name text.
        items.add(getResources().getString(R.string.h10, getResources().getString(R.string.app_name)));
        rechargeHelpArrayList.add(new RechargeHelp(getResources().getString(R.string.prepaid_mobile_recharge), items));

        items = new ArrayList<>();
        items.add(getResources().getString(R.string.h2));
        items.add(getResources().getString(R.string.h21));
        items.add(getResources().getString(R.string.h22));
        items.add(getResources().getString(R.string.h23));
        items.add(getResources().getString(R.string.h24));
        items.add(getResources().getString(R.string.h25));
        items.add(getResources().getString(R.string.h26));
        // Same pattern as the first group, using the h2 series with h20 as the formatted last
        // line.
        items.add(getResources().getString(R.string.h20, getResources().getString(R.string.app_name)));
        rechargeHelpArrayList.add(new RechargeHelp(getResources().getString(R.string.dth_recharge), items));

        // The adapter gets the complete group list, built before setAdapter is called.
        ExpandableHelpAdapter expandableListViewAdapter = new ExpandableHelpAdapter(HelpRecharge.this, rechargeHelpArrayList);
        lvRecharge.setAdapter(expandableListViewAdapter);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up triggers the Back behaviour, then the default Up result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
