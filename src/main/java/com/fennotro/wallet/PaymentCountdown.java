package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.util.Locale;

import app.core.AppHelper;

/**
 * Shown after a collect-pay request was sent: the amount, the UPI ID the request went to and the
 * UPI app that will ask for it, with the time left to approve it there. The screen closes when the
 * time is up.
 */
public class PaymentCountdown extends AppCompatActivity {

    /**
     * 5 × 60 × 1000 = 300,000 ms, shown as 05:00 counting down.
     */
    public static final long APPROVAL_TIME_MS = 5 * 60 * 1000L;

    public TextView amountView, upiIdView, timerView;
    public ImageView appImage;
    public CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_countdown);

        getSupportActionBar().setTitle(R.string.collect_pay_request);

        amountView = findViewById(R.id.tvAmount);
        upiIdView = findViewById(R.id.tvUPIID);
        timerView = findViewById(R.id.tvTimer);
        appImage = findViewById(R.id.imageView);

        Intent intent = getIntent();
        amountView.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("Amount"));
        upiIdView.setText(intent.getStringExtra("UPIID"));
        if (intent.hasExtra("img")) {
            AppHelper.loadImage(this, appImage, intent.getStringExtra("img"));
        }

        timer = new CountDownTimer(APPROVAL_TIME_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds, truncated. For example, 125,400 ms gives 125 s, shown as "02:05".
                long seconds = millisUntilFinished / 1000;
                timerView.setText(String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // The last tick can come a second or more before zero, so the end state is written
                // here.
                timerView.setText("00:00");
                finish();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Stops onFinish from calling finish on a destroyed screen. A recreated screen starts a
        // new five-minute timer.
        timer.cancel();
        super.onDestroy();
    }
}
