/*
 * Drives PaytmPaymentActivity on its own, launched with a fixed amount, order id, mid, token and
 * callback URL. open registers and logs in a user and builds the screen in UPI or net-banking
 * mode. list lays out the options so rows exist. answer settles the screen and parses the JSON its
 * result intent carries under Response. Priming PaytmSDK before the tap gives TXN_SUCCESS and
 * leaving it unprimed gives TXN_FAILURE, while both come back with RESULT_OK and a finishing
 * screen.
 */
package com.fennotro.payment_gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.sr_plus.R;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ServerTestBase;

/** Paytm payment screen: the ways to pay listed, a tap answered by the SDK, the answer returned. */
public class PaytmPaymentTest extends ServerTestBase {

    private PaytmPaymentActivity open(int mode) {
        loginAs(register("9876500071", "pass1234", "1234", 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaytmPaymentActivity.class)
                .putExtra("amount", "750").putExtra("payment_mode", mode).putExtra("order_id", "ORD1")
                .putExtra("mid", "MID1").putExtra("txnToken", "TOKEN1").putExtra("callbackurl", "https://example.com/cb");
        PaytmPaymentActivity screen = Robolectric.buildActivity(PaytmPaymentActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out, so the tests call this
     * before getChildAt.
     */
    private RecyclerView list(PaytmPaymentActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rvOptions);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Success and failure both return RESULT_OK, so the outcome is read only from the STATUS field
     * of the Response JSON.
     */
    private JSONObject answer(PaytmPaymentActivity screen) throws Exception {
        settle();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(screen.isFinishing());
        return new JSONObject(shadow.getResultIntent().getStringExtra("Response"));
    }

    @Test
    public void paidUpiTransactionIsReturnedAsSuccess() throws Exception {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.upi";
        app.activityInfo.name = "com.example.upi.Pay";
        app.nonLocalizedLabel = "Example UPI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), app);
        PaytmPaymentActivity screen = open(PaytmPaymentActivity.MODE_UPI);
        // The amount extra "750" is shown with a rupee prefix.
        assertEquals("₹ 750", ((TextView) screen.findViewById(R.id.tvAmount)).getText().toString());

        RecyclerView list = list(screen);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Example UPI", ((TextView) list.getChildAt(0).findViewById(R.id.tv_appName)).getText().toString());

        // Priming the SDK before the tap makes the transaction succeed, and the response echoes
        // the launch order id ORD1.
        PaytmSDK.payNextTransaction("TXN77");
        list.getChildAt(0).performClick();
        JSONObject response = answer(screen);
        assertEquals("TXN_SUCCESS", response.getString("STATUS"));
        assertEquals("ORD1", response.getString("ORDERID"));
    }

    @Test
    public void unpaidNetBankingTransactionIsReturnedAsFailure() throws Exception {
        PaytmPaymentActivity screen = open(PaytmPaymentActivity.MODE_NET_BANKING);

        RecyclerView list = list(screen);
        // Net-banking mode lists three banks. The second row is tapped without priming, so the
        // answer is a failure.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("HDFC Bank", ((TextView) list.getChildAt(1).findViewById(R.id.tv_nbName)).getText().toString());

        list.getChildAt(1).performClick();
        JSONObject response = answer(screen);
        assertEquals("TXN_FAILURE", response.getString("STATUS"));
    }
}
