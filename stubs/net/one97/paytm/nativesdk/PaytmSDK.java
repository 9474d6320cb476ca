// Stand-in for Paytm's native checkout SDK (not served by Maven Central): no payment is made.
package net.one97.paytm.nativesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.one97.paytm.nativesdk.dataSource.models.PaymentRequestModel;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * startTransaction answers the callback listener on the main thread with a failed transaction
 * (STATUS TXN_FAILURE), unless a test called {@link #payNextTransaction(String)} first: then the
 * order is paid once (STATUS TXN_SUCCESS) with that transaction id, and, as Paytm does, the
 * merchant's server is told first (the stand-in's PAYTM_CALLBACK: ORDERID, TXNID, TXNAMOUNT, STATUS).
 */
public class PaytmSDK {
    private static String nextTxnId;

    private final String orderId;
    private final double amount;
    private final PaytmSDKCallbackListener listener;

    private PaytmSDK(Builder builder) {
        this.orderId = builder.orderId;
        this.amount = builder.amount;
        this.listener = builder.listener;
    }

    public static void init(Application application) {
    }

    /** Test hook: the next transaction is paid with this transaction id. */
    public static synchronized void payNextTransaction(String txnId) {
        nextTxnId = txnId;
    }

    private static synchronized String takeTxnId() {
        String id = nextTxnId;
        nextTxnId = null;
        return id;
    }

    /** The UPI apps on this device: those that open a upi://pay link. */
    public static List<UpiOptionsModel> getUpiAppsInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<UpiOptionsModel> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
            apps.add(new UpiOptionsModel(info.loadIcon(pm), String.valueOf(info.loadLabel(pm)), info));
        }
        return apps;
    }

    /**
     * The request is ignored: only payNextTransaction decides the outcome, while Paytm pays with
     * the instrument the request names.
     */
    public void startTransaction(Activity activity, PaymentRequestModel request) {
        final String txnId = takeTxnId();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            if (txnId != null) {
                server.StandInServer.notice("PAYTM_CALLBACK", "ORDERID=" + Uri.encode(orderId) + "&TXNID=" + Uri.encode(txnId)
                        + "&TXNAMOUNT=" + amount + "&STATUS=TXN_SUCCESS");
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    Bundle response = new Bundle();
                    response.putString("ORDERID", orderId);
                    response.putString("TXNAMOUNT", String.valueOf(amount));
                    if (txnId != null) {
                        response.putString("TXNID", txnId);
                        response.putString("STATUS", "TXN_SUCCESS");
                        response.putString("RESPMSG", "Txn Success");
                    } else {
                        response.putString("STATUS", "TXN_FAILURE");
                        response.putString("RESPMSG", "Transaction cancelled");
                    }
                    listener.onTransactionResponse(response);
                }
            });
        }).start();
    }

    public static class Builder {
        final String orderId;
        final double amount;
        final PaytmSDKCallbackListener listener;

        /**
         * mid and txnToken are ignored here, unlike Paytm's SDK, which needs them to identify the
         * merchant and the transaction token.
         */
        public Builder(Context context, String mid, String orderId, String txnToken, double amount, PaytmSDKCallbackListener listener) {
            this.orderId = orderId;
            this.amount = amount;
            this.listener = listener;
        }

        public PaytmSDK build() {
            return new PaytmSDK(this);
        }
    }
}
