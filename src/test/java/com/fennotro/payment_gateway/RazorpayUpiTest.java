/*
 * Checks the add-money path that pays into the user's own UPI ID. The screen shows an ID built
 * from the customer id, a UPI app is reached through a chooser, and that app's result closes the
 * screen with the wallet credited. A fake UPI app is registered with the package manager so the
 * chooser has a target to resolve to.
 */
package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.fennotro.data.User;
import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.AppHelper;
import server.State;
import upiapp.UpiApp;

/** Add money to the caller's own UPI ID (Razorpay's virtual account): paid in a UPI app, its bank tells the server, the wallet credited. */
public class RazorpayUpiTest extends AddMoneyTestBase {

    @Test
    public void paymentToTheOwnUpiIdCreditsTheWallet() {
        ResolveInfo upiApp = new ResolveInfo();
        upiApp.activityInfo = new ActivityInfo();
        upiApp.activityInfo.packageName = "com.example.upi";
        upiApp.activityInfo.name = "com.example.upi.Pay";
        // The resolve info is registered for ACTION_CHOOSER, so the chooser the screen starts
        // resolves to this fake app under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), upiApp);
        State.User me = register("9876500201", "pass1234", "1234", 0);
        loginAs(me);
        AppHelper.currentUser = new User();

        RazorpayAddMoneyUPI screen = openAmountForm(RazorpayAddMoneyUPI.class, null);
        String vpa = ((TextView) screen.findViewById(R.id.tvVPA)).getText().toString();
        // Worked example: the ID is "srplus." plus the lowercased customer id plus "@icici", so a
        // customer id ABC12 would show as srplus.abc12@icici.
        assertEquals("srplus." + me.customerId.toLowerCase() + "@icici", vpa);
        payAmount(screen, "400");

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser wraps the payment intent in EXTRA_INTENT, and the pa query parameter of its
        // data URI must carry the same ID the screen shows.
        assertEquals(vpa, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getQueryParameter("pa"));
        // The result UpiApp.pay builds for this chooser is received with RESULT_OK. That is what
        // closes the screen and credits 400 on an opening balance of 0.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, UpiApp.pay(chooser));
        assertTrue(screen.isFinishing());
        assertEquals(400, me.balance, 0.001);
    }
}
