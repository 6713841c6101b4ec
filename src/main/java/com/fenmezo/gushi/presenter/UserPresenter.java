/*
 * Makes the user-related API calls through ApiClient and hands each result or error to a UserView.
 * Every request reports failure through view.onRequestFailed with the server's code and message.
 * updateUserInfo chains into fetchUserInfo when the server's flag is true. fetchUserInfo then
 * stores the fresh profile in UserSessionManager, shows it and binds the push alias, in that
 * order.
 */
package com.fenmezo.gushi.presenter;

import android.text.TextUtils;

import com.fenmezo.gushi.bean.response.GradeListBean;
import com.fenmezo.gushi.bean.response.RedeemCodeExplainBean;
import com.fenmezo.gushi.bean.response.UserBean;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.iview.UserView;
import com.alibaba.fastjson.JSONObject;
import com.soldador.manager.PushManager;

import app.core.net.ApiClient;
import app.core.net.RequestManager;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

import java.util.Map;

public class UserPresenter {

    private UserView view;

    public UserPresenter(UserView view) {

        this.view = view;
    }

    public void updateUserInfo(Map<String, String> params) {

        RequestParams request = new RequestParams();

        // Each map entry becomes one request parameter under the same key; an empty map sends the
        // update with no fields.
        for (Map.Entry<String, String> entry : params.entrySet()) {

            request.put(entry.getKey(), entry.getValue());
        }

        ApiClient.post("user/update", "user/update", request, new JsonCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onError(int code, String msg) {

                view.onRequestFailed(code, msg);
            }

            @Override
            public void onSuccess(JSONObject data) {

                boolean flag = data.getBoolean("flag");

                // Only a true flag triggers a re-read of the profile, so the stored and shown user
                // match what the server saved. A false flag reports nothing to the view.
                if (flag) { fetchUserInfo(); }
            }
        });
    }

    private void fetchUserInfo() {

        RequestParams request = new RequestParams();

        ApiClient.get("user/info", "user/info", request, new JsonCallback<UserBean>(UserBean.class) {
            @Override
            public void onError(int code, String msg) {

                view.onRequestFailed(code, msg);
            }

            @Override
            public void onSuccess(UserBean data) {

                // The profile is stored in the session before the view is updated.
                saveUserInfo(data);

                if (view != null) { view.showUser(data); }

                // The push alias is re-bound from the returned profile after every successful
                // fetch.
                PushManager.getInstance().bindAlias(data.getUserInfo().getAlias());
            }
        });
    }

    /**
     * 获取年级列表
     */
    public void fetchGradeList() {

        RequestParams request = new RequestParams();

        // The grade list is requested with type 2, and the view gets its grade_list as returned.
        request.put("type", 2);

        ApiClient.post("grade/list", "grade/list", request, new JsonCallback<GradeListBean>(GradeListBean.class) {
            @Override
            public void onError(int code, String msg) {

                view.onRequestFailed(code, msg);
            }

            @Override
            public void onSuccess(GradeListBean data) {

                view.showGradeList(data.getGrade_list());
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout() {

        RequestParams request = new RequestParams();

        ApiClient.post("login/loginout", "login/loginout", request, new JsonCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onError(int code, String msg) {

                view.onRequestFailed(code, msg);
            }

            @Override
            public void onSuccess(JSONObject data) {

                boolean flag = data.getBoolean("flag");

                // The view is told about the logout only when the server answers with a true flag;
                // the local session is not changed here.
                if (flag) {
                    view.onLogout();
                }
            }
        });
    }

    public void fetchRedeemExplain() {

        RequestParams request = new RequestParams();

        ApiClient.post("redeem/explain", "redeem/explain", request, new JsonCallback<RedeemCodeExplainBean>(RedeemCodeExplainBean.class) {
            @Override
            public void onError(int code, String msg) {

                view.onRequestFailed(code, msg);
            }

            @Override
            public void onSuccess(RedeemCodeExplainBean data) {

                view.showRedeemExplain(data);
            }
        });
    }

    public void redeemCode(String code) {

        RequestParams request = new RequestParams();

        // The code is sent unchanged under redeemcode, and the server's msg field is passed to the
        // view as it is.
        request.put("redeemcode", code);

        ApiClient.post("user/redeem", "user/redeem", request, new JsonCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onError(int code, String msg) {

                view.onRequestFailed(code, msg);
            }

            @Override
            public void onSuccess(JSONObject data) {

                String msg = data.getString("msg");

                view.showRedeemResult(msg);
            }
        });
    }

    /**
     * Builds a new UserInfo from the server profile and replaces the session's user with it;
     * data.getUserInfo() must be non-null.
     */
    private void saveUserInfo (UserBean data) {

        UserInfo info = new UserInfo();

        // An empty tel falls back to the phone already held in the session, so a profile without a
        // number keeps the known one.
        if (!TextUtils.isEmpty(data.getUserInfo().getTel())) {
            info.setPhone(data.getUserInfo().getTel());
        } else {
            info.setPhone(UserSessionManager.getInstance().getPhone());
        }

        info.setGradeChoose(data.getUserInfo().isIsGradeChoose());
        info.setAvatar(data.getUserInfo().getHeadPic());
        info.setNickname(data.getUserInfo().getNickName());
        info.setSex(data.getUserInfo().getSex());
        info.setPwdEmpty(data.getUserInfo().isIsPwdEmpty());
        // The token is not part of the profile, so it is copied from the current session to
        // survive the replacement.
        info.setToken(UserSessionManager.getInstance().getToken());
        info.setLogin(true);
        // Concatenation turns the grade id into a string, so an id of 3 is stored as "3".
        info.setUserGradeId("" + data.getUserInfo().getUserGradeId());
        info.setUserGradeName(data.getUserInfo().getUserGradeName());
        info.setReportUrl(data.getUserInfo().getReportUrl());

        RequestManager.getInstance().reset();

        UserSessionManager.getInstance().updateUserInfo(info);
    }
}
