/*
 * Loads poetry.html from the API base URL into a WebView with JavaScript turned on, and closes the
 * screen when the page navigates to a URL starting with "test".
 */
package com.fenmezo.test;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.net.ApiClient;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;

public class TestWebActivity extends BaseActivity {

    @Override
    public void initView() {
        WebView webView = findViewById(R.id.web_view);
        // 支持JS
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){});

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                if (url.startsWith("test")) {
                    // 自己处理
                    finish();
                } else {
                    // 交给WebView处理
                    view.loadUrl(url);
                }
                // Returning true tells the WebView the app has handled the URL, so it does not
                // load it by default as well.
                return true;
            }
        });

        webView.loadUrl(ApiClient.getBaseUrl() + "poetry.html");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_web_view;
    }
}
