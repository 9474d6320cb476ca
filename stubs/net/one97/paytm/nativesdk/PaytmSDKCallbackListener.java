// Stand-in for Paytm's SDK callback interface (not served by Maven Central).
package net.one97.paytm.nativesdk;

import android.os.Bundle;

/** Told how a Paytm transaction ended: its response fields (STATUS, RESPMSG, ORDERID, TXNID). */
public interface PaytmSDKCallbackListener {
    void onTransactionResponse(Bundle response);
}
