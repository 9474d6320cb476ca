/*
 * Tests the UPI link flow of AddMoneyICICI against the test server. open() registers a UPI app for
 * chooser intents, logs in a newly registered user with a zero balance, and builds the screen.
 * payInUpiApp types an amount, taps pay and returns the chooser intent the screen started. The
 * paid test passes that chooser to UpiApp.pay and feeds the result back, then checks the wallet
 * balance and the server's upi_intents row.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.ServerTestBase;
import server.State;
import upiapp.UpiApp;

/** Add money by a UPI link (ICICI): the link made on the server, paid in a UPI app (its bank tells the server), the answer read. */
public class AddMoneyIciciTest extends ServerTestBase {

    /**
     * The user registered by open(); its balance is read after payment.
     */
    private State.User me;

    private AddMoneyICICI open() {
        ResolveInfo upiApp = new ResolveInfo();
        upiApp.activityInfo = new ActivityInfo();
        upiApp.activityInfo.packageName = "com.example.upi";
        upiApp.activityInfo.name = "com.example.upi.Pay";
        // Registers a UPI app as a match for chooser intents, so starting the chooser has an app
        // to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), upiApp);

        me = register("9876500061", "pass1234", "1234", 0);
        loginAs(me);
        AddMoneyICICI screen = Robolectric.buildActivity(AddMoneyICICI.class).setup().get();
        settle();
        return screen;
    }

    private Intent payInUpiApp(AddMoneyICICI screen, String amount) {
        ((EditText) screen.findViewById(R.id.txtUPIAmount)).setText(amount);
        screen.findViewById(R.id.btnPayAmount).performClick();
        settle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void paidLinkCreditsTheWalletAndClosesTheScreen() {
        AddMoneyICICI screen = open();
        assertEquals("Minimum amount is ₹ 100", ((TextView) screen.findViewById(R.id.text1)).getText().toString());

        Intent chooser = payInUpiApp(screen, "500");
        // The upi link sits inside the chooser as EXTRA_INTENT. Its am parameter carries the
        // amount with two decimals (500 becomes 500.00), and tr carries the reference stored on
        // the server's pending row.
        Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Map<String, Object> pending = state.table("upi_intents").get(0);
        assertEquals("upi", link.getData().getScheme());
        assertEquals("500.00", link.getData().getQueryParameter("am"));
        assertEquals(pending.get("ref"), link.getData().getQueryParameter("tr"));

        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, UpiApp.pay(chooser));
        assertTrue(screen.isFinishing());
        assertEquals(500, me.balance, 0.001);
        // pending was fetched before payment, so this checks that the same row changed to SUCCESS.
        assertEquals("SUCCESS", pending.get("status"));
    }

    @Test
    public void failedPaymentKeepsTheScreenOpen() {
        AddMoneyICICI screen = open();
        Intent chooser = payInUpiApp(screen, "500");

        // A response whose Status is FAILURE is expected to leave the screen open.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T2&Status=FAILURE"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyAmountShowsTheAppsMessage() {
        AddMoneyICICI screen = open();
        payInUpiApp(screen, "");
        assertEquals("Please enter amount", ((EditText) screen.findViewById(R.id.txtUPIAmount)).getError().toString());
        // An empty amount stops before any link row is created on the server.
        assertTrue(state.table("upi_intents").isEmpty());
    }
}
