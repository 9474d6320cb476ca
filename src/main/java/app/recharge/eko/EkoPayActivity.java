/*
 * Screen that only inflates its layout on creation and adds no behaviour of its own.
 */
package app.recharge.eko;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

public final class EkoPayActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_pay_activity);
    }
}
