/*
 * Lists and deletes the user's recordings for MyShowView. Parameter names change on the way out:
 * the int called poetryId is posted as type in both methods. The url string is posted as ids.
 */
package com.fenmezo.gushi.presenter;

import com.fenmezo.gushi.bean.response.MyShowBean;
import com.fenmezo.gushi.ui.iview.MyShowView;
import com.alibaba.fastjson.JSONObject;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

public class RecordingRequest {
    MyShowView view;

    public RecordingRequest(MyShowView view) {
        this.view = view;
    }

    /**
     * On success it calls showEmptyShow without reading the response or reloading the list.
     */
    public void deleteRecording(int poetryId, String url) {
        RequestParams params = new RequestParams();
        params.put("ids", url);
        params.put("type", poetryId);
        ApiClient.post("recording/del", "recording/del", params,
                new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        view.showEmptyShow();
                    }
                });
    }

    /**
     * Paged fetch: pageNo is posted as pageNum and pageSize under its own name. The MyShowBean
     * goes straight to showMyShow.
     */
    public void loadRecordings(int poetryId, int pageNo, int pageSize) {
        RequestParams params = new RequestParams();
        params.put("type", poetryId);
        params.put("pageNum", pageNo);
        params.put("pageSize", pageSize);
        ApiClient.post("recording/list", "recording/list", params,
                new JsonCallback<MyShowBean>(MyShowBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(MyShowBean response) {
                        view.showMyShow(response);
                    }
                });
    }
}
