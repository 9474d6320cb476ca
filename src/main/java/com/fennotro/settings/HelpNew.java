/*
 * Shows the help menu, where each of two tappable frames starts its own help screen, one for
 * recharge and one for bill payment. The Up arrow leaves the screen the way Back does.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import app.core.ViewUtils;

public class HelpNew extends AppCompatActivity {
    public FrameLayout recharge_frame, bill_payment_frame;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_new);

        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recharge_frame = findViewById(R.id.recharge_frame);
        bill_payment_frame = findViewById(R.id.bill_payment_frame);

        // Each tap starts a new HelpRechargeNew on top of this screen, and the intent carries no
        // extras.
        recharge_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpNew.this, HelpRechargeNew.class);
                startActivity(intent);
            }
        });

        bill_payment_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpNew.this, HelpBillPaymentNew.class);
                startActivity(intent);
            }
        });
        // Runs after both listeners are attached and hands the same two frames to the shared
        // click-effect helper.
        ViewUtils.applyClickEffects(
                recharge_frame, bill_payment_frame
        );
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up is routed through the Back behaviour first, then the default Up result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
