package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sr_plus.R;

import org.robolectric.Robolectric;

import server.ServerTestBase;

/** Steps the add-money tests share: an add-money screen opened, an amount typed and paid. */
public abstract class AddMoneyTestBase extends ServerTestBase {

    /** Opens the screen with the caller's intent (null: as launched); it shows the ₹ 100 minimum. */
    protected <T extends Activity> T openAmountForm(Class<T> screenClass, Intent open) {
        T screen = Robolectric.buildActivity(screenClass, open).setup().get();
        settle();
        // Every screen opened this way must show the same ₹ 100 minimum, or the caller's test
        // fails here.
        assertEquals("Minimum amount is ₹ 100", ((TextView) screen.findViewById(R.id.text1)).getText().toString());
        return screen;
    }

    /** Types the amount into the UPI amount field and taps pay. */
    protected void payAmount(Activity screen, String amount) {
        payAmount(screen, R.id.txtUPIAmount, R.id.btnPayAmount, amount);
    }

    /**
     * For screens whose amount field and pay button use other ids. settle() runs after the tap so
     * the work it starts is done before the caller asserts.
     */
    protected void payAmount(Activity screen, int amountField, int payButton, String amount) {
        ((EditText) screen.findViewById(amountField)).setText(amount);
        screen.findViewById(payButton).performClick();
        settle();
    }
}
