/*
 * Bill payment help menu with two tappable frames, electricity and insurance, and a help text.
 * Each click builds a RechargeHelp from string resources and starts HelpDetails with it under the
 * extra key Help. HelpDetails shows the first string as the header, the last as the footer and the
 * rest as steps.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.sr_plus.R;

import java.util.ArrayList;

import app.core.ViewUtils;

public class HelpBillPaymentNew extends AppCompatActivity {

    /**
     * Both frames are public fields assigned in onCreate, so they are null before it runs.
     */
    public FrameLayout electricityFrame, insuranceFrame;
    public TextView helpText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_bill_payment_new);

        getSupportActionBar().setTitle(R.string.bill_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        electricityFrame = (FrameLayout) findViewById(R.id.electricity_frame);
        insuranceFrame = (FrameLayout) findViewById(R.id.insurance_frame);
        helpText = (TextView) findViewById(R.id.tvHelp);

        electricityFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt on every click, so its strings come from the resources
                // current at that moment. Its order is header h6, steps h61 to h67, then footer
                // h60 with the app name filled in, which gives seven steps.
                ArrayList<String> ans = new ArrayList<>();
                ans.add(getResources().getString(R.string.h6));
                ans.add(getResources().getString(R.string.h61));
                ans.add(getResources().getString(R.string.h62));
                ans.add(getResources().getString(R.string.h63));
                ans.add(getResources().getString(R.string.h64));
                ans.add(getResources().getString(R.string.h65));
                ans.add(getResources().getString(R.string.h66));
                ans.add(getResources().getString(R.string.h67));
                ans.add(getResources().getString(R.string.h60, getResources().getString(R.string.app_name)));
                RechargeHelp help = new RechargeHelp(getResources().getString(R.string.electricity), ans);

                Intent intent = new Intent(HelpBillPaymentNew.this, HelpDetails.class);
                // The key Help must match what HelpDetails checks with hasExtra; under any other
                // key that screen fills in no title or content.
                intent.putExtra("Help", help);
                startActivity(intent);
            }
        });

        insuranceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> ans = new ArrayList<>();
                ans.add(getResources().getString(R.string.h7));
                ans.add(getResources().getString(R.string.h71));
                ans.add(getResources().getString(R.string.h72));
                ans.add(getResources().getString(R.string.h73));
                ans.add(getResources().getString(R.string.h74));
                ans.add(getResources().getString(R.string.h75));
                ans.add(getResources().getString(R.string.h76));
                // Insurance gives eight strings: header h7, steps h71 to h76 and footer h70, so
                // HelpDetails renders six steps.
                ans.add(getResources().getString(R.string.h70, getResources().getString(R.string.app_name)));
                RechargeHelp help = new RechargeHelp(getResources().getString(R.string.insurance), ans);

                Intent intent = new Intent(HelpBillPaymentNew.this, HelpDetails.class);
                intent.putExtra("Help", help);
                startActivity(intent);
            }
        });

        String help = getResources().getString(R.string.help_str);
        helpText.setText(help);

        ViewUtils.setupViews(electricityFrame, insuranceFrame);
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
