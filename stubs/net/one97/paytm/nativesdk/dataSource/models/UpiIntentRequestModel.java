// Stand-in for Paytm's SDK UPI-app payment request (not served by Maven Central).
package net.one97.paytm.nativesdk.dataSource.models;

import android.content.pm.ActivityInfo;

/** Pay with a UPI app on the device. */
public class UpiIntentRequestModel extends PaymentRequestModel {
    public final String appName;
    public final ActivityInfo activityInfo;

    public UpiIntentRequestModel(String paymentFlow, String appName, ActivityInfo activityInfo) {
        super(paymentFlow);
        this.appName = appName;
        this.activityInfo = activityInfo;
    }
}
