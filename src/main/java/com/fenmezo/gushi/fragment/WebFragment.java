package com.fenmezo.gushi.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.util.ChannelUtils;
import app.core.util.DeviceUtils;
import app.core.util.EncodeUtils;
import app.core.util.LogUtil;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.WebActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alsavio.NetworkUtils;

public class WebFragment extends BaseFragment implements View.OnClickListener {


    private WebView webView;
    private LinearLayout emptyLayout;

    private ImageView reportButton;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void initView(View root) {
        // The larger of the screen's width and height ratios against 1560 and 1020 base values; it
        // scales the retry button and its text.
        float dp3 = Math.max(ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560), ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020));


        webView = root.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(className, "[shouldOverrideUrlLoading]   url:" + url);
                if (url.startsWith("ilearn://")) {
                    String action = getUrlAction(url);
                    switch (action) {
                        case "openWebView":
                            openTargetUrl(url);
                            break;
                        case "exit":
                            break;
                        case "common":
                            runJsCallback(url);
                            break;
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs when a page finishes loading; loads started by this fragment call
                // showProgress first.
                popBack();
            }
        });
        emptyLayout = root.findViewById(R.id.empty_layout);
        reportButton = root.findViewById(R.id.tv_btn_retry);
        reportButton.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(190) * dp3);
        reportButton.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(60) * dp3);
        TextView refreshTv = root.findViewById(R.id.tv_btn_retry_txt);
        refreshTv.getPaint().setTextSize((ScreenUtil.scaleForScreen(28) * dp3));
        reportButton.setOnClickListener(this);

        // Adds the app tags to the default user agent instead of replacing it, so the stock
        // browser string is kept.
        String originUA = webView.getSettings().getUserAgentString();
        String newUA = appendUserAgent(originUA);
        webView.getSettings().setUserAgentString(newUA);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);


        // Online with no report URL shows a message and loads nothing. Offline, the WebView is
        // swapped for the empty layout so the retry button can be reached.
        if (NetworkUtils.isConnected(getContext())) {
            String url = UserSessionManager.getInstance().getReportUrl();
            if (TextUtils.isEmpty(url)) {
                showError("暂未生产学习报告，不要着急哟～");
            } else {
                webView.loadUrl(url);
                showProgress("", Color.RED);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_retry:
                loadReport();
                break;

        }
    }

    private void runJsCallback(String url) {
        // The query after "?" is URL-decoded, passed through decodeText, then split on "&". If
        // there is no "?", indexOf gives -1 and the whole url is used.
        String splitData = url.substring(url.indexOf("?") + 1);
        String decodedUrl = EncodeUtils.decodeText(EncodeUtils.decodeUrl(splitData));
        String[] values = decodedUrl.split("&");
        String callback = "", data = "";
        for (String str : values) {
            if (str.startsWith("data"))
                data = str.substring(str.indexOf("=") + 1);
            else if (str.startsWith("__callback__"))
                callback = str.substring(str.indexOf("=") + 1);
        }
        // Example: a query holding __callback__=onInfo produces
        // javascript:onInfo('{"vc":...,"os":"android"}'), which calls that page function with the
        // device JSON as one quoted string.
        String js = "javascript:" + callback + "('" + buildDeviceInfoJson() + "')";
        Log.e("Web", js);
        webView.loadUrl(js);
    }

    // Action name between the "ilearn://" scheme and the query string
    private String getUrlAction(String url) {

        String tmpStr = url.substring(9);
        int index = tmpStr.indexOf("?");
        return index < 0 ? tmpStr : tmpStr.substring(0, index);

    }


    /**
     * Build a device info, with json format
     *
     * @return device info
     */
    private String buildDeviceInfoJson() {
        // Keys: vc and vcname hold the version code and name, cuid comes from DeviceUtils, and os
        // is fixed.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("vc", ChannelUtils.getVersionCode(App.getContext()));
        jsonObject.put("vcname", ChannelUtils.getVersionName(App.getContext()));
        jsonObject.put("cuid", DeviceUtils.getCuid(App.getContext()));
        jsonObject.put("os", "android");
        return jsonObject.toJSONString();
    }


    private String appendUserAgent(String userAgent) {
        return userAgent + " GSEDU_group/iread GSEDU_cuid/" + DeviceUtils.getCuid(App.getContext())
                + " GSEDU_vccode/" + ChannelUtils.getVersionCode(App.getContext()) + " GSEDU_vcname/" + ChannelUtils.getVersionName(App.getContext());
    }

    /**
     * The query is URL-decoded, passed through decodeText, and stripped of a leading "data=" to
     * leave JSON. A non-empty url field opens WebActivity with that value as the "url" extra. JSON
     * without a url key does nothing, and an empty url or data shows an error.
     */
    private void openTargetUrl(String urlData) {
        LogUtil.log(className, "[gotoTargetUrlUrl]  url:" + urlData);
        String str = EncodeUtils.decodeUrl(urlData.substring(urlData.indexOf("?") + 1));
        LogUtil.log(className, "[gotoTargetUrlUrl]  data:" + str);
        String data = EncodeUtils.decodeText(str);
        LogUtil.log(className, "[gotoTargetUrlUrl]  data:" + data);
        if (data.startsWith("data"))
            data = data.substring(data.indexOf("=") + 1);
        if (!TextUtils.isEmpty(data)) {
            JSONObject json = JSON.parseObject(data);
            if (json.containsKey("url")) {
                String url = json.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    showError("url is null");
                }
            }
        } else {
            showError("url is null");
        }
    }

    /**
     * Retry path: when online it makes the WebView visible again before loading; when offline it
     * only shows a network message and keeps the empty layout.
     */
    private void loadReport() {
        if (NetworkUtils.isConnected(getContext())) {
            emptyLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            String url = UserSessionManager.getInstance().getReportUrl();
            if (TextUtils.isEmpty(url)) {
                showError("暂未生产学习报告，不要着急哟～");
            } else {
                webView.loadUrl(url);
                showProgress("", Color.RED);
            }
        } else {
            showError("请检查您的网络状况后再试");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any load in progress, then releases the WebView when the fragment's view is torn
        // down.
        webView.stopLoading();
        webView.destroy();
    }
}
