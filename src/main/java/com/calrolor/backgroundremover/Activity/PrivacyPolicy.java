/*
 * Shows a web page, whose address comes from a string resource, inside a WebView with images and
 * JavaScript enabled. The nested WebViewClient keeps every followed link in that same view rather
 * than handing it to another app.
 */
package com.calrolor.backgroundremover.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrolor.backgroundremover.R;

public class PrivacyPolicy extends BaseActivity {

    WebView webViewTc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);
        webViewTc = findViewById(R.id.webViewTc);
        webViewTc.setWebViewClient(new MyBrowser());
        webViewTc.getSettings().setLoadsImagesAutomatically(true);
        webViewTc.getSettings().setJavaScriptEnabled(true);
        webViewTc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webViewTc.loadUrl(getString(R.string.privacypolicylink));
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true tells the WebView that this client handled
            // the navigation itself.
            view.loadUrl(url);
            return true;
        }
    }
}
