/*
 * A bare activity whose whole content is one WebView that loads the URL passed in the intent.
 */
package com.bytedance.cloudplay.gamesdk.impl.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the extra "key_url" (an agreement linked from the real-name dialogs).
 */
public class WebViewActivity extends Activity {
    public static final String KEY_URL = "key_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links inside the page stay in this view instead of going to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(KEY_URL);
        // Without the extra, the activity stays open on a blank view.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
