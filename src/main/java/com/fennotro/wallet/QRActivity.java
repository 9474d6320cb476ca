package com.fennotro.wallet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import app.share.QrCodeFragment;

/**
 * The user's own QR code screen: hosts {@link QrCodeFragment}, which loads the code from the
 * server and offers share and save.
 */
public class QRActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // After recreation the fragment manager restores the existing fragment. Replacing it again
        // would make a second QrCodeFragment. The fragment fills android.R.id.content, so no
        // layout is set.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new QrCodeFragment()).commit();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
