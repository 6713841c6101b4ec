/*
 * Loads the map screen's data: the poems of a category, extension content for a category, and the
 * poet video list. Each response goes to the matching MapView method. Every failure goes to
 * onRequestError with true as its third argument.
 */
package com.fenmezo.gushi.presenter;

import com.fenmezo.gushi.bean.response.MapBean;
import com.fenmezo.gushi.bean.response.MapExpandBean;
import com.fenmezo.gushi.bean.response.MapPoetBean;
import com.fenmezo.gushi.ui.iview.MapView;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

public class MapRequest {
    MapView view;

    public MapRequest(MapView view) {
        this.view = view;
    }

    /**
     * is_free picks the endpoint, and both answer with a MapBean. For example, loadCatePoems(5,
     * true) posts cateId 5 to visitor/catepoetrylist, and loadCatePoems(5, false) posts it to
     * poetry/catepoetrylist.
     */
    public void loadCatePoems(int cateId, boolean is_free) {
        String urlRequest;
        if (!is_free) {
            urlRequest = "poetry/catepoetrylist";
        } else {
            urlRequest = "visitor/catepoetrylist";
        }
        RequestParams params = new RequestParams();
        params.put("cateId", cateId);
        ApiClient.post(urlRequest, urlRequest, params, new JsonCallback<MapBean>(MapBean.class) {
            @Override
            public void onError(int errorCode, String errMsg) {
                view.onRequestError(errorCode, errMsg, true);
            }

            @Override
            public void onSuccess(MapBean response) {
                view.showMap(response);
            }
        });

    }

    /**
     * Posts cateId and hands the MapExpandBean unchanged to showMapExpand.
     */
    public void loadPoetryExt(int cateId) {
        RequestParams params = new RequestParams();
        params.put("cateId", cateId);
        ApiClient.post("poetryext/list", "poetryext/list", params, new JsonCallback<MapExpandBean>
                (MapExpandBean.class) {
            @Override
            public void onError(int errorCode, String errMsg) {
                view.onRequestError(errorCode, errMsg, true);
            }

            @Override
            public void onSuccess(MapExpandBean response) {
                view.showMapExpand(response);
            }
        });
    }

    /**
     * Sends no parameters, so the server decides the whole list; the result goes to showMapPoet.
     */
    public void loadVideoList() {
        RequestParams params = new RequestParams();
        ApiClient.post("poet/videolist", "poet/videolist", params, new JsonCallback<MapPoetBean>
                (MapPoetBean.class) {
            @Override
            public void onError(int errorCode, String errMsg) {
                view.onRequestError(errorCode, errMsg, true);
            }

            @Override
            public void onSuccess(MapPoetBean response) {
                view.showMapPoet(response);
            }
        });
    }
}
