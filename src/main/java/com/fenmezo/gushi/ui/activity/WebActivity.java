package com.fenmezo.gushi.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.util.ChannelUtils;
import app.core.util.CodecUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.iview.LoadingType;
import com.alibaba.fastjson.JSONObject;
import com.soldador.manager.EventTracker;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private String url;
    /**
     * Set by onReceivedError during a load and reset in onPageStarted.
     */
    private boolean loadError;
    /**
     * Comes from the not_card extra; when true, both the pagePoetryCard start and end events are
     * skipped.
     */
    private boolean notCard = false;

    @Override
    public int getLayoutId() {
        return 2131427513;
    }

    @Override
    public void initView() {
        if (!notCard){
            EventTracker.onPageStart("pagePoetryCard");
        }
        showLoading(LoadingType.LIBAI);
        webView = findViewById(R.id.webView);
        errorView = findViewById(R.id.webErrorView);
        // The user agent carries the app's identification tokens; see appendUserAgent.
        String userAgent = appendUserAgent(webView.getSettings().getUserAgentString());
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onLoadResource(WebView view, String url) {
                                         super.onLoadResource(view, url);
                                         resourceCount++;
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         super.onPageFinished(view, url);
                                         // A load counts as failed only if an error arrived and at
                                         // most 2 resources loaded. For example, an error with 5
                                         // loaded resources still shows the page. onRequestError
                                         // passes the failure to the base error handling.
                                         if (loadError && resourceCount <= 2) {
                                             webView.setVisibility(View.GONE);
                                             errorView.setVisibility(View.VISIBLE);
                                             onRequestError(-1, "", true);
                                         } else {
                                             webView.setVisibility(View.VISIBLE);
                                             errorView.setVisibility(View.GONE);
                                         }
                                         // Any exception from dismissLoading is swallowed so that
                                         // finishing the page isn't interrupted.
                                         try {
                                             dismissLoading();
                                         } catch (Exception e) {
                                         }
                                     }

                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         super.onPageStarted(view, url, favicon);
                                         // Resetting the error flag and counter here means each
                                         // page load is judged only on its own resources.
                                         loadError = false;
                                         resourceCount = 0;
                                         dismissRetryDialog();
                                         showLoading(LoadingType.LIBAI);
                                     }

                                     @Override
                                     public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                         super.onReceivedError(view, request, error);
                                         loadError = true;
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         if (!url.startsWith("ilearn://")) {
                                             view.loadUrl(url);
                                         } else {
                                             String commandName = getCommandName(url);
                                             switch (commandName) {
                                                 case "common":
                                                     callJavascript(url);
                                                     break;
                                                 case "exit":
                                                     dismissLoading();
                                                     finish();
                                                     break;
                                             }

                                         }
                                         return true;
                                     }
                                 }

        );
        webView.loadUrl(url);
    }

    /**
     * Appends the space-separated tokens GSEDU_group/iread, GSEDU_cuid/<device id>,
     * GSEDU_vccode/<version code> and GSEDU_vcname/<version name>. Without READ_PHONE_STATE the
     * cuid token is left empty.
     */
    private String appendUserAgent(String userAgent) {
        if (isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            userAgent += " GSEDU_group/iread" + " GSEDU_cuid/" + ChannelUtils.getDeviceId() +
                    " GSEDU_vccode/" + ChannelUtils.getVersionCode(this) + " GSEDU_vcname/" +
                    ChannelUtils.getVersionName(this);
        } else {
            userAgent += " GSEDU_group/iread" + " GSEDU_cuid/" +
                    " GSEDU_vccode/" + ChannelUtils.getVersionCode(this) + " GSEDU_vcname/" +
                    ChannelUtils.getVersionName(this);
        }
        return userAgent;
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        showLoading(LoadingType.LIBAI);
        // Reloads the same url from the intent after the base retry handling.
        webView.loadUrl(url);
    }

    /**
     * Counts onLoadResource calls for the current load.
     */
    private int resourceCount = 0;
    private View errorView;

    /**
     * Takes the text after '?' (the whole url when there is no '?', since indexOf gives -1), runs
     * it through CodecUtil decode and then encode, and splits it on '&'. The value after '=' in
     * the __callback__ pair names the page's function. For example, __callback__=onInfo becomes
     * javascript:onInfo('{...}') with getDeviceInfoJson as the single-quoted argument.
     */
    public void callJavascript(final String url) {
        String dataAndCallback = CodecUtil.decode(url.substring(url.indexOf('?') + 1));
        String decode = CodecUtil.encode(dataAndCallback);
        String[] split = decode.split("&");
        String data = "";
        String callback = "";
        for (String s : split) {
            if (s.startsWith("data")) {
                data = s.substring(s.indexOf('=') + 1);
            } else if (s.startsWith("__callback__")) {
                callback = s.substring(s.indexOf('=') + 1);
            }
        }
        String jsString = "javascript:" + callback + "('" + getDeviceInfoJson() + "')";
        Log.e("Web", jsString);
        webView.loadUrl(jsString);
    }

    public String getCommandName(String url) {
        // text between the "ilearn://" prefix and the query
        int queryStart = url.indexOf('?');
        return queryStart < 0 ? url.substring(9) : url.substring(9, queryStart);
    }

    /**
     * Builds JSON with the same values the user agent carries: vc, vcname, cuid (empty without
     * READ_PHONE_STATE), and os fixed to android.
     */
    public String getDeviceInfoJson() {
        String cuid = "";
        if (isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            cuid = ChannelUtils.getDeviceId();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("vc", ChannelUtils.getVersionCode(this));
        jsonObject.put("vcname", ChannelUtils.getVersionName(this));
        jsonObject.put("cuid", cuid);
        jsonObject.put("os", "android");
        return jsonObject.toJSONString();
    }

    /**
     * Lets the first onResume pass without a reload.
     */
    private boolean firstResume = true;

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // A null intent keeps the current url and notCard values.
        if (intent == null) {
            return;
        }
        url = intent.getStringExtra("url");
        notCard = intent.getBooleanExtra("not_card", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and destroys the WebView after the base teardown.
        releaseResources();
        if (!notCard){
            EventTracker.onPageEnd("pagePoetryCard");
        }
    }

    @Override
    protected void onPause() {
        // Reloads the page every time the activity pauses.
        webView.reload();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes clear any retry dialog and reload, so the page is fetched again each time
        // the activity returns.
        if (firstResume) {
            firstResume = false;
        } else {
            dismissRetryDialog();
            webView.reload();
        }
    }

    private void releaseResources() {
        // Stops any load, then destroys the view; the null check covers a teardown that happens
        // before initView has assigned it.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }
}
