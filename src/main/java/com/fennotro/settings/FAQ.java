/*
 * Shows a fixed list of six questions with their answers. onCreate builds RechargeHelp entries
 * from string resources and hands the list to a RechargeHelpAdapter set on the ListView. Nothing
 * is loaded from elsewhere, and the list does not change after creation.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.sr_plus.R;

import java.util.ArrayList;

import app.core.RechargeHelpAdapter;

public class FAQ extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_a_q);

        getSupportActionBar().setTitle(R.string.faq);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView lvFAQ = (ListView) findViewById(R.id.lvFAQ);

        // Entries are appended q1 to q6, so adapter positions 0 to 5 match these questions in that
        // order.
        ArrayList<RechargeHelp> rechargeHelpArrayList = new ArrayList<RechargeHelp>();

        // ans is reassigned to a fresh ArrayList before each question, so no two entries receive
        // the same list object.
        ArrayList<String> ans;
        ans = new ArrayList<String>();
        // Only the first question has more than one answer: three strings, a11 to a13, in that
        // order.
        ans.add(getResources().getString(R.string.a11));
        ans.add(getResources().getString(R.string.a12));
        ans.add(getResources().getString(R.string.a13));
        RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.q1), ans);
        rechargeHelpArrayList.add(rechargeHelp);

        ans = new ArrayList<String>();
        ans.add(getResources().getString(R.string.a2));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.q2), ans);
        rechargeHelpArrayList.add(rechargeHelp);

        ans = new ArrayList<String>();
        ans.add(getResources().getString(R.string.a3));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.q3), ans);
        rechargeHelpArrayList.add(rechargeHelp);

        ans = new ArrayList<String>();
        ans.add(getResources().getString(R.string.a4));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.q4), ans);
        rechargeHelpArrayList.add(rechargeHelp);

        ans = new ArrayList<String>();
        // a5 is a format string with the app name substituted into it, so this answer text follows
        // the app_name resource.
        ans.add(getResources().getString(R.string.a5, getResources().getString(R.string.app_name)));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.q5), ans);
        rechargeHelpArrayList.add(rechargeHelp);

        ans = new ArrayList<String>();
        ans.add(getResources().getString(R.string.a6));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.q6), ans);
        rechargeHelpArrayList.add(rechargeHelp);

        RechargeHelpAdapter rechargeHelpAdapter = new RechargeHelpAdapter(FAQ.this, rechargeHelpArrayList);
        lvFAQ.setAdapter(rechargeHelpAdapter);
    }

    /**
     * Up navigation calls onBackPressed to leave the screen, then returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
