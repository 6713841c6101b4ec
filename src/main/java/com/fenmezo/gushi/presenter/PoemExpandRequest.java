/*
 * Reads and records a poem's extension content and its poet video for StudyPoemView. The two load
 * methods unwrap getInfo() before handing data to the view. The two set methods post a single id
 * and do nothing on success, so only their failures reach the view. The set calls parse with
 * org.json's JSONObject, unlike the fastjson JSONObject used by the other request classes here.
 */
package com.fenmezo.gushi.presenter;

import com.fenmezo.gushi.bean.response.StudyPoemExpandInfoBean;
import com.fenmezo.gushi.bean.response.StudyPoemPoetInfoBean;
import com.fenmezo.gushi.ui.iview.StudyPoemView;

import org.json.JSONObject;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

public class PoemExpandRequest {

    private StudyPoemView view;

    public PoemExpandRequest(StudyPoemView view) {
        this.view = view;
    }

    /**
     * Posts poetryId to poetryext/info and passes only the response's info part to showPoemExpand.
     */
    public void loadPoemExpandInfo(int poetryId) {
        RequestParams param = new RequestParams();
        param.put("poetryId", poetryId);
        ApiClient.post("poetryext/info", "poetryext/info", param,
                new JsonCallback<StudyPoemExpandInfoBean>(StudyPoemExpandInfoBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(StudyPoemExpandInfoBean response) {
                        view.showPoemExpand(response.getInfo());
                    }
                });
    }

    /**
     * Same pattern keyed by poetId on poet/videoinfo, delivering the info part to showPoemPoet.
     */
    public void loadPoetVideoInfo(int poetId) {
        RequestParams param = new RequestParams();
        param.put("poetId", poetId);
        ApiClient.post("poet/videoinfo", "poet/videoinfo", param,
                new JsonCallback<StudyPoemPoetInfoBean>(StudyPoemPoetInfoBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(StudyPoemPoetInfoBean response) {
                        view.showPoemPoet(response.getInfo());
                    }
                });
    }

    /**
     * Posts poetryId to poetryext/set and discards the success body, so the caller hears back only
     * on failure.
     */
    public void setPoetryExt(int poetryId) {
        RequestParams params = new RequestParams();
        params.put("poetryId", poetryId);
        ApiClient.post("poetryext/set", "poetryext/set", params,
                new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                    }
                });
    }

    /**
     * Same as setPoetryExt, but posts poetId to poet/videoset.
     */
    public void setPoetVideo(int poetId) {
        RequestParams params = new RequestParams();
        params.put("poetId", poetId);
        ApiClient.post("poet/videoset", "poet/videoset", params,
                new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                    }
                });
    }
}
