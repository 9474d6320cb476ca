package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import server.ServerTestBase;
import server.State;

/** Collect-pay request: the request sent to the payer's UPI ID, recorded, and its countdown shown. */
public class CollectPayRequestTest extends ServerTestBase {

    private CollectPayRequest open() {
        loginAs(register("9876500051", "pass1234", "1234", 0));
        CollectPayRequest screen = Robolectric.buildActivity(CollectPayRequest.class).setup().get();
        settle();
        return screen;
    }

    @Test
    public void requestIsRecordedAndTheCountdownShown() {
        CollectPayRequest screen = open();
        assertEquals("Minimum amount is ₹ 100", ((TextView) screen.findViewById(R.id.text1)).getText().toString());

        // The preset button fills the amount with 1000; null stands for the tapped view.
        screen.on1000Click(null);
        ((EditText) screen.findViewById(R.id.txtUPIID)).setText("asha@ybl");
        screen.findViewById(R.id.btnPayAmount).performClick();
        settle();

        Map<String, Object> sent = state.table("collect_requests").get(0);
        assertEquals("asha@ybl", sent.get("upi"));
        // The amount is sent with two decimals, "1000.00", but the countdown shows "₹ 1000".
        assertEquals("1000.00", sent.get("amount"));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentCountdown.class.getName(), opened.getComponent().getClassName());
        // The request screen closes once the countdown opens.
        assertTrue(screen.isFinishing());

        PaymentCountdown countdown = Robolectric.buildActivity(PaymentCountdown.class, opened).setup().get();
        assertEquals("₹ 1000", ((TextView) countdown.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("asha@ybl", ((TextView) countdown.findViewById(R.id.tvUPIID)).getText().toString());
    }

    @Test
    public void emptyUpiIdShowsTheAppsMessage() {
        CollectPayRequest screen = open();
        ((EditText) screen.findViewById(R.id.txtUPIAmount)).setText("500");
        screen.findViewById(R.id.btnPayAmount).performClick();
        settle();

        assertEquals("Please enter upi id", ((EditText) screen.findViewById(R.id.txtUPIID)).getError().toString());
        assertTrue(state.table("collect_requests").isEmpty());
        // With no UPI ID, the countdown is never opened.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
