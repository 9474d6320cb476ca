// Stand-in for a UPI app on the phone and the banks behind a UPI payment (apps outside this one): what they answer and tell the payee's server.
package upiapp;

import android.content.Intent;
import android.net.Uri;

import server.StandInServer;

/**
 * Nothing is paid unless a test pays: {@link #pay(Intent)} pays the upi://pay link of the chooser
 * (or view intent) the screen started: as a UPI payment does, the payee's bank tells its server
 * (the stand-in's UPI_CALLBACK: payee, amount, txnRef, utr, status) and the UPI app answers the
 * screen with "key=value&..." in the "response" extra, which the test hands back.
 * {@link #payQr(String, String, String)} pays a scanned QR as another person, named in the notice.
 * {@link #payGatewayPage(String)} pays a UPI gateway's payment page: the gateway tells its
 * server (UPI_GATEWAY_CALLBACK) and the page hands the app's bridge its status and body.
 */
public final class UpiApp {
    private static int next = 1;

    private UpiApp() {
    }

    private static synchronized String utr() {
        return String.format("%012d", 410000000000L + next++);
    }

    /** Pays the link; answers the UPI app's result intent. */
    public static Intent pay(Intent started) {
        Intent view = started.hasExtra(Intent.EXTRA_INTENT) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        return pay(view.getData(), view.getData().getQueryParameter("am"), "");
    }

    /** Another person's UPI app pays the amount he enters to a scanned QR's link (upi://pay?pa=...); his bank's notice names him as payer. */
    public static Intent payQr(String qr, String amount, String payer) {
        return pay(Uri.parse(qr), amount, payer);
    }

    private static Intent pay(Uri link, String amount, String payer) {
        String utr = utr(), txnRef = link.getQueryParameter("tr") == null ? "" : link.getQueryParameter("tr");
        StandInServer.notice("UPI_CALLBACK", "payee=" + Uri.encode(link.getQueryParameter("pa")) + "&amount=" + Uri.encode(amount)
                + "&txnRef=" + Uri.encode(txnRef) + "&utr=" + utr + "&txnId=T" + utr + "&payer=" + Uri.encode(payer) + "&status=SUCCESS");
        // Every payment here succeeds, with responseCode 00 and a success notice to the server; a
        // real UPI payment can also fail, be declined or be cancelled, which this stub never
        // reports.
        return new Intent().putExtra("response", "txnId=T" + utr + "&responseCode=00&Status=SUCCESS&txnRef=" + txnRef + "&ApprovalRefNo=" + utr);
    }

    /** Pays the gateway page's order (the last part of its address); answers {status, body} for the page's bridge. */
    public static String[] payGatewayPage(String url) {
        String orderId = Uri.parse(url).getLastPathSegment(), utr = utr();
        StandInServer.notice("UPI_GATEWAY_CALLBACK", "order_id=" + Uri.encode(orderId) + "&status=success&utr=" + utr);
        return new String[]{"success", "{\"client_txn_id\":\"" + orderId + "\",\"status\":\"success\",\"upi_txn_id\":\"" + utr + "\"}"};
    }
}
