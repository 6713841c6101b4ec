package com.fenmezo.gushi.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.net.ApiClient;
import app.core.util.ChannelUtils;
import app.core.util.CodecUtils;
import app.core.util.DeviceUtils;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.App;
import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.alsavio.NetworkUtils;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private WebView webView;
    private LinearLayout container;
    private ImageView reloadButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    private void runJsCallback(String rawUrl) {

        // Takes everything after the first '?'. With no '?', indexOf gives -1, so the whole URL is
        // used.
        String params = rawUrl.substring(rawUrl.indexOf('?') + 1);
        String decoded = CodecUtils.asString(CodecUtils.decode(params));
        String[] args = decoded.split("&");

        String data = "";
        String callback = "";
        // A later argument with the same prefix overwrites an earlier one. Without a callback
        // argument, the callback name stays empty.
        for (String arg : args) {
            if (arg.startsWith("data")) {
                data = arg.substring(arg.indexOf('=') + 1);
            } else if (arg.startsWith("__callback__")) {
                callback = arg.substring(arg.indexOf('=') + 1);
            }
        }

        // If the decoded query holds __callback__=cb, this loads javascript:cb('{...}'), with the
        // device JSON inside single quotes.
        String jsCallback = "javascript:" + callback + "('" + buildDeviceInfoJson() + "')";
        Log.e("Web", jsCallback);
        webView.loadUrl(jsCallback);

    }

    // Part between the scheme and the query, e.g. "common" in ilearn://common?...
    private String getAction(String url) {

        // Without a '?', everything after the scheme is the action.
        int end = url.indexOf('?');
        return url.substring("ilearn://".length(), end < 0 ? url.length() : end);
    }

    /**
     * Carries the same values as the user agent tokens: version code, version name and cuid, plus
     * the fixed os value android.
     */
    private String buildDeviceInfoJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("vc", ChannelUtils.getVersionCode(App.getContext()));
        jsonObject.put("vcname", ChannelUtils.getVersionName(App.getContext()));
        jsonObject.put("cuid", DeviceUtils.getCuid(App.getContext()));
        jsonObject.put("os", "android");
        return jsonObject.toJSONString();
    }

    private String appendUserAgent(String userAgent) {
        return userAgent + " GSEDU_group/iread GSEDU_cuid/" + DeviceUtils.getCuid(App.getContext()) + " GSEDU_vccode/" + ChannelUtils.getVersionCode(App.getContext()) + " GSEDU_vcname/" + ChannelUtils.getVersionName(App.getContext());
    }

    private void onRetryClick() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            container.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(ApiClient.getBaseUrl() + "static/about.html");
            showProgress("", Color.RED);
        } else {
            showError("请检查您的网络状况后再试");
        }
    }

    @Override
    public void initView(View view) {

        // The larger of the two screen ratios becomes the scale for the retry button size and the
        // fail text size below.
        float scaleX = ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560);
        float scaleY = ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020);
        float scale = Math.max(scaleX, scaleY);

        webView = view.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // popBack runs after every page finishes, including pages reached by followed
                // links.
                popBack();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps all navigation inside this WebView.
                // App-scheme links are handled here, and any other URL is loaded with loadUrl.
                if (url.startsWith("ilearn://")) {
                    String action = getAction(url);
                    switch (action) {
                        case "common":
                            runJsCallback(url);
                            break;
                        case "exit":
                            break;
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        container = view.findViewById(R.id.ll_loading_fail);
        reloadButton = view.findViewById(R.id.btn_reload_about);

        reloadButton.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(190) * scale);
        reloadButton.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(60) * scale);

        TextView tvLoadFail = view.findViewById(R.id.tv_loading_fail);
        tvLoadFail.getPaint().setTextSize(ScreenUtil.scaleForScreen(28) * scale);

        reloadButton.setOnClickListener(this);

        // Appends group, cuid and version tokens to the WebView's default user agent before the
        // first load, so every request the page makes carries them.
        String userAgent = appendUserAgent(webView.getSettings().getUserAgentString());
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        // Uses the same network check as onRetryClick. Without a connection, only the fail panel
        // is shown and nothing is loaded.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            webView.loadUrl(ApiClient.getBaseUrl() + "static/about.html");
            showProgress("", Color.RED);
        } else {
            container.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload_about:
                onRetryClick();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any load in progress, then destroys the WebView; the WebView must not be used
        // after this.
        webView.stopLoading();
        webView.destroy();
    }
}
