/*
 * Shows the http or https page named by the Url extra in a WebView, titled from the Title extra,
 * with JavaScript on. Links whose host equals the website_url string load in place; any other link
 * goes to an ACTION_VIEW intent. Back steps through the WebView history before leaving.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    public final class UrlLoadingClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            String host1 = getResources().getString(R.string.website_url);
            // The resource must hold a bare host, such as example.com, to match getHost; a mailto:
            // link has a null host and always goes out.
            if (host1.equals(host)) {
                return false;
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(intent);
            return true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Requires a theme with an action bar, since getSupportActionBar returns null otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlLoadingClient());

        Intent intent = getIntent();
        // Both extras are needed; a missing one or a non-web URL leaves the page empty.
        if (intent.hasExtra("Title") && intent.hasExtra("Url")) {
            String title = intent.getStringExtra("Title");
            String url = intent.getStringExtra("Url");
            getSupportActionBar().setTitle(title);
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
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed does not pass through onKeyDown, so the Up arrow leaves the screen even
        // when the page has history.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
