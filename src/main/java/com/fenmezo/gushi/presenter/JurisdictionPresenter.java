/*
 * Reads and sets a per-user permission state on the server, and records a video url, for a
 * RefreshView. The check maps the server's juri boolean onto setRefreshing. Setting the state
 * leaves the view untouched on success. Sending a url ends the refresh state once the server
 * accepts it.
 */
package com.fenmezo.gushi.presenter;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.gushi.ui.iview.RefreshView;
import com.alibaba.fastjson.JSONObject;

public class JurisdictionPresenter {
    private RefreshView view;

    public JurisdictionPresenter(RefreshView view) {
        this.view = view;
    }

    public void checkJurisdiction() {
        ApiClient.request("user/getjuri",
                "user/getjuri", new RequestParams(), new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        // Only failure code 309 is passed to the view, and every other failure of
                        // this check is dropped silently.
                        if (code == 309) {
                            view.onRequestFailed(code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        // The juri field's value is handed straight to setRefreshing.
                        boolean res = result.getBoolean("juri");
                        view.setRefreshing(res);
                    }
                });
    }

    public void setJurisdiction() {
        ApiClient.request("user/setjuri",
                "user/setjuri", new RequestParams(), new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        // This uses the same filter as the check, so only code 309 reaches the
                        // view.
                        if (code == 309) {
                            view.onRequestFailed(code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {

                    }
                });
    }

    public void setVideo(String url) {
        RequestParams params = new RequestParams();
        params.put("url", url);
        ApiClient.request("user/setvideo",
                "user/setvideo", params, new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        // Unlike the other two requests, setVideo reports every failure code to
                        // the view.
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        view.onRefreshComplete();
                    }
                });
    }
}
