/*
 * Loads home screen data for a HomeView: the home info list, the sign-in list, and the creation of
 * a sign-in. Each method sends one request with no parameters and forwards either the parsed
 * result or the failure to the view. The methods share only the view reference and need no call
 * order.
 */
package com.fenmezo.gushi.presenter;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.gushi.bean.response.HomeInfoBean;
import com.fenmezo.gushi.bean.response.SignInListBean;
import com.fenmezo.gushi.ui.iview.HomeView;
import com.alibaba.fastjson.JSONObject;

public class HomePresenter {
    private HomeView view;

    public HomePresenter(HomeView view) {
        this.view = view;
    }

    /**
     * 首页信息
     */
    public void loadHome() {
        ApiClient.request("home/index",
                "home/index", new RequestParams(), new JsonCallback<HomeInfoBean>(HomeInfoBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(HomeInfoBean result) {
                        // Only the list inside the bean reaches the view.
                        view.showHomeInfo(result.getList());
                    }
                });
    }

    /**
     * 打卡列表
     */
    public void loadSignInList(boolean showError) {
        ApiClient.request("clockin/list",
                "clockin/list", new RequestParams(), new JsonCallback<SignInListBean>(SignInListBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        // Code 309 reaches the view even when showError is false. Any other
                        // failure is shown only when showError is true, so calls with false report
                        // nothing else.
                        if (code == 309) {
                            view.onRequestFailed(code, desc);
                        } else if (showError) {
                            view.onRequestFailed(code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(SignInListBean result) {
                        // showError is forwarded with the result, so the view also knows which
                        // flag the call used.
                        view.showSignInList(showError,result);
                    }
                });
    }

    /**
     * 打卡
     */
    public void createSignIn() {
        ApiClient.request("clockin/create",
                "clockin/create", new RequestParams(), new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        // The response body of a successful sign-in is not read, and the view is
                        // only told showNoData.
                        view.showNoData();
                    }
                });
    }
}
