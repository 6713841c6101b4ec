/*
 * Sends user feedback text to the server and reports the outcome to a LoadingView. A failure goes
 * to onRequestFailed with the server code and description, and a success passes the response's
 * boolean flag to setLoading.
 */
package com.fenmezo.gushi.presenter;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.gushi.ui.iview.LoadingView;
import com.alibaba.fastjson.JSONObject;

public class FeedbackPresenter {
    LoadingView view;

    public FeedbackPresenter(LoadingView view) {
        this.view = view;
    }

    /**
     * content is sent as-is under the content key, and null or empty text is not checked here.
     */
    public void submitFeedback(final String content) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        ApiClient.request("feedback/add", "feedback/add",
                params, new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        // The flag value from the fastjson object is passed to setLoading
                        // unchanged.
                        boolean res = result.getBoolean("flag");
                        view.setLoading(res);
                    }
                });
    }
}
