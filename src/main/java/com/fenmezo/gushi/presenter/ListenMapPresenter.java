/*
 * Loads the audio list for one category id and shows the response's author and poetry list on a
 * ListenMapView. Failures are reported with the error flag set to true.
 */
package com.fenmezo.gushi.presenter;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.gushi.bean.response.ListenMapBean;
import com.fenmezo.gushi.ui.iview.ListenMapView;

public class ListenMapPresenter {
    private ListenMapView view;

    public ListenMapPresenter(ListenMapView view) {
        this.view = view;
    }

    public void loadMap(int cateId) {
        RequestParams params = new RequestParams();
        params.put("cateId", cateId);
        ApiClient.request("audio/list",
                "audio/list", params, new JsonCallback<ListenMapBean>(ListenMapBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestError(code, desc,true);
                    }

                    @Override
                    public void onSuccess(ListenMapBean result) {
                        // The author and the poetry list are read separately from the bean and
                        // passed as two arguments.
                        view.showListenMap(result.getAuthor(), result.getPoetry_list());
                    }
                });
    }
}
