/*
 * Confirmation step in a sign-up flow: it receives the mobile number and refer code as extras, and
 * its Next action forwards both unchanged to CustomerEmailVerification and finishes itself.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import app.core.ViewUtils;

public class MobileNumberVerified extends AppCompatActivity {

    /**
     * Both stay empty strings unless both extras are present, in which case both are copied.
     */
    public String
            mobileNumber = "",
            referCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_verified);

        ViewUtils.setupButton((Button) findViewById(R.id.btnNext));

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }
    }

    /**
     * Finishing means back from the email step does not return to this screen.
     */
    public void onNextClick(View view) {
        Intent intent = new Intent(MobileNumberVerified.this, CustomerEmailVerification.class);
        intent.putExtra("MobileNumber", mobileNumber);
        intent.putExtra("ReferCode", referCode);
        startActivity(intent);
        finish();
    }
}
