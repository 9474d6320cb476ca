/*
 * Shows a payment page inside a WebView and closes once that page reports back through JavaScript.
 * The page address comes from the "url" intent extra, and JavaScript is turned on so the page can
 * call the JsBridge methods exposed to it as "Interface". A success report simply closes the
 * screen, while an error report first shows a toast.
 */
package com.fennotro.payment_gateway.upi_gateway;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import app.core.AppHelper;

public class UpiGatewayOrder extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_gateway_order);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Page scripts reach these methods as Interface.paymentResponse(...) and
        // Interface.errorResponse(); only methods marked @JavascriptInterface are visible to them.
        webView.addJavascriptInterface(new JsBridge(),"Interface");

        Intent intent = getIntent();
        // With no "url" extra nothing is loaded and the WebView stays blank.
        if(intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            webView.loadUrl(url);
        }
    }


    public final class JsBridge {
        @JavascriptInterface
        public void paymentResponse(String status, String responseBody) {
            finish();
        }
        @JavascriptInterface
        public void errorResponse() {
            AppHelper.showToast(UpiGatewayOrder.this, "Transaction Error.");
            finish();
        }
    }
}
