/*
 * Bill payment help screen built from four topic entries, postpaid mobile, landline, electricity
 * and insurance, plus a closing help entry. Each topic is a RechargeHelp holding a title and an
 * ordered list of resource strings. The whole list goes to an ExpandableHelpAdapter on the
 * ListView.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.sr_plus.R;

import java.util.ArrayList;

import app.core.ExpandableHelpAdapter;

public class HelpBillPayment extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_bill_payment);

        // The title is a literal string, while every item text below comes from resources.
        getSupportActionBar().setTitle("Bill Payment");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView lvBillPayment = (ListView) findViewById(R.id.lvBillPayment);
        ArrayList<RechargeHelp> billPaymentHelpArrayList = new ArrayList<RechargeHelp>();
        ArrayList<String> ans;

        // Each topic list has the same shape: an opening string first, then the numbered strings,
        // and last a string formatted with the app name. HelpDetails reads the first and last
        // entries as header and footer, so this order matters if a list is sent to that screen.
        ans = new ArrayList<>();
        ans.add(getResources().getString(R.string.h4));
        ans.add(getResources().getString(R.string.h41));
        ans.add(getResources().getString(R.string.h42));
        ans.add(getResources().getString(R.string.h43));
        ans.add(getResources().getString(R.string.h44));
        ans.add(getResources().getString(R.string.h45));
        ans.add(getResources().getString(R.string.h46));
        // h40 is a format string filled with app_name and forms the final entry, giving the
        // postpaid list eight strings in all.
        ans.add(getResources().getString(R.string.h40, getResources().getString(R.string.app_name)));
        RechargeHelp billPaymentHelp = new RechargeHelp(getResources().getString(R.string.postpaid_mobile_recharge), ans);
        billPaymentHelpArrayList.add(billPaymentHelp);

        ans = new ArrayList<>();
        ans.add(getResources().getString(R.string.h5));
        ans.add(getResources().getString(R.string.h51));
        ans.add(getResources().getString(R.string.h52));
        ans.add(getResources().getString(R.string.h53));
        ans.add(getResources().getString(R.string.h54));
        ans.add(getResources().getString(R.string.h55));
        ans.add(getResources().getString(R.string.h56));
        ans.add(getResources().getString(R.string.h50, getResources().getString(R.string.app_name)));
        billPaymentHelp = new RechargeHelp(getResources().getString(R.string.landline_bill), ans);
        billPaymentHelpArrayList.add(billPaymentHelp);

        ans = new ArrayList<>();
        // The electricity list is the longest, with nine strings: h6, h61 to h67 and the formatted
        // h60.
        ans.add(getResources().getString(R.string.h6));
        ans.add(getResources().getString(R.string.h61));
        ans.add(getResources().getString(R.string.h62));
        ans.add(getResources().getString(R.string.h63));
        ans.add(getResources().getString(R.string.h64));
        ans.add(getResources().getString(R.string.h65));
        ans.add(getResources().getString(R.string.h66));
        ans.add(getResources().getString(R.string.h67));
        ans.add(getResources().getString(R.string.h60, getResources().getString(R.string.app_name)));
        billPaymentHelp = new RechargeHelp(getResources().getString(R.string.electricity), ans);
        billPaymentHelpArrayList.add(billPaymentHelp);

        ans = new ArrayList<>();
        ans.add(getResources().getString(R.string.h7));
        ans.add(getResources().getString(R.string.h71));
        ans.add(getResources().getString(R.string.h72));
        ans.add(getResources().getString(R.string.h73));
        ans.add(getResources().getString(R.string.h74));
        ans.add(getResources().getString(R.string.h75));
        ans.add(getResources().getString(R.string.h76));
        ans.add(getResources().getString(R.string.h70, getResources().getString(R.string.app_name)));
        billPaymentHelp = new RechargeHelp(getResources().getString(R.string.insurance), ans);
        billPaymentHelpArrayList.add(billPaymentHelp);

        // The last entry has only a title, help_str, and an empty answer list, so code that reads
        // its first or last answer finds none.
        billPaymentHelpArrayList.add(new RechargeHelp(getResources().getString(R.string.help_str), new ArrayList<String>()));

        // The adapter receives the five entries in insertion order.
        ExpandableHelpAdapter expandableHelpAdapter = new ExpandableHelpAdapter(HelpBillPayment.this, billPaymentHelpArrayList);
        lvBillPayment.setAdapter(expandableHelpAdapter);
    }

    /**
     * Up navigation calls onBackPressed, then returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
