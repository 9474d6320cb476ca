/*
 * Tests AddMoney's pay-by-any-UPI-app flow against the test server. payInUpiApp registers a UPI
 * app for chooser intents and registers and logs in a zero-balance user. It then sets the app's
 * current user id, opens AddMoney with isDMT false, and pays. answer checks the payee and amount
 * on the upi link, feeds back either a real payment through UpiApp or a given response string, and
 * returns the dialog shown. Tests check the dialog text, the first fund request's status and the
 * balance.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.core.AppHelper;
import com.fennotro.data.User;
import com.fennotro.payment_gateway.AddMoneyTestBase;
import server.State;
import upiapp.UpiApp;

/** Add money by any UPI app: paid to the company's UPI ID, the UPI app's answer recorded as a deposit, credited once the bank tells of it. */
public class AddMoneyUpiTest extends AddMoneyTestBase {

    /**
     * Set by payInUpiApp; its balance is read after payment.
     */
    private State.User me;

    private AddMoney payInUpiApp(String amount) {
        ResolveInfo upiApp = new ResolveInfo();
        upiApp.activityInfo = new ActivityInfo();
        upiApp.activityInfo.packageName = "com.example.upi";
        upiApp.activityInfo.name = "com.example.upi.Pay";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), upiApp);
        me = register("9876500091", "pass1234", "1234", 0);
        loginAs(me);
        AppHelper.currentUser = new User();
        // The app-side user's id is the server user's customer id with an RT prefix, set alongside
        // the server login.
        AppHelper.currentUser.setId("RT" + me.customerId);

        // isDMT is passed as a Boolean extra set to false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMoney.class).putExtra("isDMT", Boolean.FALSE);
        AddMoney screen = openAmountForm(AddMoney.class, intent);
        payAmount(screen, amount);
        return screen;
    }

    /** The UPI app's answer: paid by UpiApp (its bank tells the server), or the given response unpaid. */
    private Dialog answer(AddMoney screen, String response) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("srplus@sbi", pay.getData().getQueryParameter("pa"));
        assertEquals("500.00", pay.getData().getQueryParameter("am"));
        // A null response means a real payment through UpiApp; any other string is returned as the
        // UPI app's answer without paying.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, response == null ? UpiApp.pay(chooser) : new Intent().putExtra("response", response));
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void paidUpiPaymentCreditsTheWallet() {
        AddMoney screen = payInUpiApp("500");
        Dialog status = answer(screen, null);

        assertEquals("Money added to wallet successfully", ((TextView) status.findViewById(R.id.tvMessage)).getText().toString());
        // The first fund request is the deposit, with its amount kept as text with two decimals.
        Map<String, Object> deposit = state.fundRequests.get(0);
        assertEquals("500.00", deposit.get("amount"));
        assertEquals("SUCCESS", deposit.get("status"));
        assertEquals(500, me.balance, 0.001);
        status.findViewById(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void successTheBankNeverPaidAddsNothing() {
        // This response claims SUCCESS with a reference, but UpiApp never paid, so the deposit
        // stays PROCESSING and nothing is credited.
        Dialog status = answer(payInUpiApp("500"), "txnId=T9&responseCode=00&Status=SUCCESS&ApprovalRefNo=UTR9001");

        assertEquals("Failed to add money to wallet", ((TextView) status.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("PROCESSING", state.fundRequests.get(0).get("status"));
        assertEquals(0, me.balance, 0.001);
    }

    @Test
    public void cancelledUpiPaymentIsRecordedAsFailed() {
        // A FAILURE response marks the deposit FAILED.
        Dialog status = answer(payInUpiApp("500"), "Status=FAILURE&txnId=T10");

        assertEquals("Txn failed", ((TextView) status.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("FAILED", state.fundRequests.get(0).get("status"));
    }

    @Test
    public void amountUnderTheMinimumIsRefusedOnTheField() {
        AddMoney screen = payInUpiApp("50");
        assertEquals("Minimum amount is ₹ 100", ((EditText) screen.findViewById(R.id.txtUPIAmount)).getError().toString());
        // 50 is below the minimum of 100, so no deposit is recorded.
        assertTrue(state.fundRequests.isEmpty());
    }
}
