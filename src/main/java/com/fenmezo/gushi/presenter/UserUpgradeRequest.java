/*
 * Checks for an app update and refreshes the stored user profile, reporting to UpgradeView. A
 * successful profile read is stored through saveUserInfo, and the push alias from the response is
 * bound. Error code 309 instead replaces the stored user with a newly built UserInfo. This
 * saveUserInfo differs from LoginRequest's: the phone falls back only to the session phone, and
 * the token always comes from the session, never from the response.
 */
package com.fenmezo.gushi.presenter;

import android.text.TextUtils;

import com.fenmezo.gushi.bean.response.UpgradeBean;
import com.fenmezo.gushi.bean.response.UserBean;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.iview.UpgradeView;
import com.soldador.manager.PushManager;

import app.core.net.ApiClient;
import app.core.net.HttpSession;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

public class UserUpgradeRequest {
    UpgradeView view;

    public UserUpgradeRequest(UpgradeView view) {
        this.view = view;
    }

    /**
     * Rebuilds the session user from the response. A response with an empty tel keeps the session
     * phone, and the token is always the one the session already holds. HttpSession is refreshed
     * before the session is updated.
     */
    private void saveUserInfo(UserBean response) {
        UserInfo mUserInfo = new UserInfo();
        if (!TextUtils.isEmpty(response.getUserInfo().getTel())) {
            mUserInfo.setPhone(response.getUserInfo().getTel());
        } else {
            mUserInfo.setPhone(UserSessionManager.getInstance().getPhone());
        }
        mUserInfo.setGradeChoose(response.getUserInfo().isIsGradeChoose());
        mUserInfo.setAvatar(response.getUserInfo().getHeadPic());
        mUserInfo.setNickname(response.getUserInfo().getNickName());
        mUserInfo.setSex(response.getUserInfo().getSex());
        mUserInfo.setPwdEmpty(response.getUserInfo().isIsPwdEmpty());
        mUserInfo.setToken(UserSessionManager.getInstance().getToken());
        mUserInfo.setLogin(true);
        // Appending "" stores the numeric grade id as text, so 3 becomes "3".
        mUserInfo.setUserGradeId(response.getUserInfo().getUserGradeId() + "");
        mUserInfo.setUserGradeName(response.getUserInfo().getUserGradeName());
        mUserInfo.setReportUrl(response.getUserInfo().getReportUrl());
        HttpSession.getInstance().refresh();
        UserSessionManager.getInstance().updateUserInfo(mUserInfo);
    }

    /**
     * Posts type 2 and the caller's version string to system/update, and passes the UpgradeBean
     * unchanged to showUpgrade.
     */
    public void checkUpgrade(String version) {
        RequestParams params = new RequestParams();
        params.put("type", 2);
        params.put("version", version);
        ApiClient.post("system/update", "system/update", params,
                new JsonCallback<UpgradeBean>(UpgradeBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(UpgradeBean response) {
                        view.showUpgrade(response);
                    }
                });
    }

    /**
     * GET with no parameters, and the view hears about neither outcome. Any error code other than
     * 309 is ignored and leaves the stored user as it was.
     */
    public void loadUserInfo() {
        RequestParams params = new RequestParams();
        ApiClient.get("user/info", "user/info", params,
                new JsonCallback<UserBean>(UserBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        // 错误码309时清空本地用户信息
                        if (errorCode == 309) {
                            UserSessionManager.getInstance().updateUserInfo(new UserInfo());
                        }
                    }

                    @Override
                    public void onSuccess(UserBean response) {
                        saveUserInfo(response);
                        PushManager.getInstance().bindAlias(response.getUserInfo().getAlias());
                    }
                });
    }

}
