/*
 * Fetches pages of recommended videos for a LittlePoetView and sends like and play-count updates
 * for single video ids. Only the recommendation request reports back to the view. The like and
 * play-count requests ignore both success and failure, so the view is never told whether they
 * worked.
 */
package com.fenmezo.gushi.presenter;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.gushi.bean.response.LittlePoetInfoBean;
import com.fenmezo.gushi.ui.iview.LittlePoetView;
import com.alibaba.fastjson.JSONObject;

public class LittlePoetPresenter {

    private LittlePoetView view;

    public LittlePoetPresenter(LittlePoetView view) {
        this.view = view;
    }

    /**
     * pageSize and pageNum go to the server unchecked, so zero or negative values are not caught
     * here.
     */
    public void loadRecommended(int pageSize, int pageNum) {
        RequestParams params = new RequestParams();
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);
        ApiClient.request("home/rmdvideo",
                "home/rmdvideo", params, new JsonCallback<LittlePoetInfoBean>(LittlePoetInfoBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(LittlePoetInfoBean result) {
                        // The whole bean goes to the view, not just a list from it.
                        view.showLittlePoet(result);
                    }
                });
    }

    /**
     * 提交点赞
     *
     * @param id
     */
    public void likeVideo(int id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        ApiClient.request("video/like",
                "video/like", params, new JsonCallback<JSONObject>(JSONObject.class) {
                    // Both callbacks are empty, so a failed like is dropped and no retry is made.
                    @Override
                    public void onFailure(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(JSONObject result) {

                    }
                });
    }

    /**
     * 记录播放次数
     *
     * @param id
     */
    public void recordPlayCount(int id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        ApiClient.request("video/setplaycount",
                "video/setplaycount", params, new JsonCallback<JSONObject>(JSONObject.class) {
                    // Failures of the play count update are also dropped without notice.
                    @Override
                    public void onFailure(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(JSONObject result) {

                    }
                });
    }
}
