/*
 * Fetches audio info for one poetry id and hands the poetry info to a ListenDetailView together
 * with the caller's position.
 */
package com.fenmezo.gushi.presenter;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.gushi.bean.response.ListenDetailBean;
import com.fenmezo.gushi.ui.iview.ListenDetailView;

public class ListenDetailPresenter {
    private ListenDetailView view;

    public ListenDetailPresenter(ListenDetailView view) {
        this.view = view;
    }

    /**
     * position is never sent to the server. It is captured in the callback and passed back with
     * the result, and failures carry no position.
     */
    public void loadDetail(int poetryId, final int position) {
        RequestParams params = new RequestParams();
        params.put("poetryId", poetryId);
        ApiClient.request("audio/info",
                "audio/info", params, new JsonCallback<ListenDetailBean>(ListenDetailBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(ListenDetailBean result) {
                        view.showListenDetail(result.getPoetry_info(), position);
                    }
                });
    }
}
