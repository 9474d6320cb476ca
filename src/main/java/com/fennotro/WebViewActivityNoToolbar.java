/*
 * Loads the http or https page from the Url extra in a WebView that stays hidden while each page
 * loads. When a page finishes, injected JavaScript removes its first header element and a div
 * before the view is shown. Links load inside the same WebView, and Back steps through its
 * history.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

public class WebViewActivityNoToolbar extends AppCompatActivity {

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_no_toolbar);
        webView = (WebView) findViewById(R.id.webview);

        // Hidden from the start and again at every page start, so the raw page is not on screen
        // while it loads.
        webView.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                webView.setVisibility(View.GONE);
            }

            // The header is removed first, so any divs inside it no longer count and index 2 is
            // the third remaining div; a page without a header throws at head.parentNode and keeps
            // all its divs.
            @Override
            public final void onPageFinished(WebView view, String url) {
                // Strip the page header and the third div before showing the page
                webView.loadUrl("javascript:(function() { " +
                        "var head = document.getElementsByTagName('header')[0];" +
                        "head.parentNode.removeChild(head);" +
                        "var first_div = document.getElementsByTagName('div')[2];" +
                        "first_div.parentNode.removeChild(first_div);" +
                        "})()");
                webView.setVisibility(View.VISIBLE);
            }
        });

        Intent intent = getIntent();
        // No title extra is used here; a missing or non-web Url leaves the view blank.
        if (intent.hasExtra("Url")) {
            String url = intent.getStringExtra("Url");
            if (isWebUrl(url)) {
                webView.loadUrl(url);
            }
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // Accepts http and https in any letter case; null or any other scheme returns false.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page first and only closes the activity when there is no
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
