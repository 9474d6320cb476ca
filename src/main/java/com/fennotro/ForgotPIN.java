/*
 * Asks the server to start a PIN reset when the continue button is tapped. The request carries an
 * empty data map, and the reply decides whether the screen closes or shows a toast.
 */
package com.fennotro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;

import com.sr_plus.R;

import java.util.HashMap;

public class ForgotPIN extends AppCompatActivity implements ResponseListener {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_p_i_n);

        Button resetButton = findViewById(R.id.btnContinue);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> data = new HashMap<>();
                // Nothing typed on this screen is sent.
                new ApiRequest(ForgotPIN.this, ForgotPIN.this, ApiUrls.FORGOT_PIN, data, ForgotPIN.this, true).execute();
            }
        });
    }

    @Override
    public final void onResponse(String response, boolean isNetworkProblem) {
        if(!isNetworkProblem) {
            if(response.equals(ResponseStatus.OTP_SENT.toString())) {
                // When the OTP has been sent, the screen closes through the back action, returning
                // to whatever launched it.
                onBackPressed();
            } else if(response.equals(ResponseStatus.OTP_FAILED.toString())) {
                // Only OTP_FAILED shows an error. Other replies and network problems leave the
                // screen unchanged.
                AppHelper.showToast(ForgotPIN.this, ForgotPIN.this.getResources().getString(R.string.failed_to_send_sms));
            }
        }
    }
}
