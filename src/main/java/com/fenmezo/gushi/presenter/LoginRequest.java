/*
 * Sends the login-related requests through ApiClient and reports each outcome to the RegruleView
 * given to the constructor. These cover external-account sign-in, phone binding, password and code
 * login, verification codes, registration rules, and profile reads and updates. Successful logins
 * and profile reads pass through saveUserInfo, which merges the server's user record with the
 * phone and token that UserSessionManager already holds and stores the result as the logged-in
 * user. Two fields carry state between calls: phone, set by the two mobile-login methods, and
 * isNewUser, set by thirdPartyLogin and read later by bindTel. updateUser chains into loadUserInfo
 * when the server reports success.
 */
package com.fenmezo.gushi.presenter;

import android.text.TextUtils;

import com.fenmezo.gushi.bean.response.RegruleInfoBean;
import com.fenmezo.gushi.bean.response.UserBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.iview.RegruleView;
import com.alibaba.fastjson.JSONObject;
import com.soldador.manager.PushManager;

import java.util.Map;

import app.core.net.ApiClient;
import app.core.net.HttpSession;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import app.core.util.Md5Util;
import app.core.util.SpUtils;

public class LoginRequest {
    /**
     * Mobile number from the latest loginWithPassword or loginWithUnionId call, and null before
     * either runs. saveUserInfo reads it only when neither the response nor the session has a
     * phone.
     */
    String phone;
    RegruleView view;
    /**
     * Set from the server's isRegister flag in thirdPartyLogin, and only on the branch that
     * prompts for an unbound phone. bindTel branches on it, so a bindTel with no earlier prompt
     * sees false and takes the showRetry path.
     */
    private boolean isNewUser;

    public LoginRequest(RegruleView view) {
        this.view = view;
    }

    /**
     * Builds a fresh UserInfo from the response and replaces the session's stored user with it.
     * Phone precedence is response tel, then session phone, then the phone field: an empty tel
     * with a session phone of "138…" keeps the session value. HttpSession is refreshed before the
     * session is updated.
     */
    private void saveUserInfo(UserBean response) {
        UserInfo mUserInfo = new UserInfo();
        if (!TextUtils.isEmpty(response.getUserInfo().getTel())) {
            mUserInfo.setPhone(response.getUserInfo().getTel());
        } else {
            if (!TextUtils.isEmpty(UserSessionManager.getInstance().getPhone())) {
                mUserInfo.setPhone(UserSessionManager.getInstance().getPhone());
            } else {
                mUserInfo.setPhone(phone);
            }
        }
        mUserInfo.setGradeChoose(response.getUserInfo().isIsGradeChoose());
        mUserInfo.setAvatar(response.getUserInfo().getHeadPic());
        mUserInfo.setNickname(response.getUserInfo().getNickName());
        mUserInfo.setSex(response.getUserInfo().getSex());
        mUserInfo.setPwdEmpty(response.getUserInfo().isIsPwdEmpty());
        // Token precedence favours the client: an existing session token wins, and the response
        // token is used only when the session has none.
        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getToken())) {
            mUserInfo.setToken(UserSessionManager.getInstance().getToken());
        } else {
            mUserInfo.setToken(response.getUserInfo().getToken());
        }
        mUserInfo.setLogin(true);
        // Appending "" turns the numeric grade id into text, so 3 is stored as "3".
        mUserInfo.setUserGradeId(response.getUserInfo().getUserGradeId() + "");
        mUserInfo.setUserGradeName(response.getUserInfo().getUserGradeName());
        mUserInfo.setReportUrl(response.getUserInfo().getReportUrl());
        HttpSession.getInstance().refresh();
        UserSessionManager.getInstance().updateUserInfo(mUserInfo);
    }

    /**
     * Signs in or registers through an external account identified by type, unionid and openid. It
     * always saves the returned user first, then chooses between the phone-binding prompt and
     * showRetry.
     */
    public void thirdPartyLogin(final int type, final String unionId, String openId, String
            nickName) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("unionid", unionId);
        params.put("openid", openId);
        params.put("nickName", nickName);
        ApiClient.post("login/authreg", "login/authreg", params,
                new JsonCallback<UserBean>(UserBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(UserBean response) {
                        saveUserInfo(response);

                        // 未绑定手机号时，每个unionid只提示一次
                        boolean flag = SpUtils.getDefault(App.getContext()).getBooleanOrDefault
                                ("bound_tel_" +
                                        "unionid_" + unionId, true);
                        // The flag is read under the key "bound_tel_unionid_" + unionId and
                        // defaults to true. A response with no tel and an unset key shows the
                        // prompt and writes false. Later logins for that unionid then go to
                        // showRetry, even if tel is still empty.
                        if (TextUtils.isEmpty(response.getUserInfo().getTel()) && flag) {
                            view.showToast(unionId);
                            // Recorded only on this branch for bindTel to choose its follow-up
                            // view call.
                            isNewUser = response.getUserInfo().isRegister();
                            SpUtils.getDefault(App.getContext()).putBoolean2("bound_tel_unionid_"
                                    + unionId, false);
                        } else {
                            view.showRetry();
                        }
                    }
                });
    }

    /**
     * Binds a mobile number to the current account using a verification code. On success the
     * mobile becomes the session phone, which saveUserInfo later uses as a fallback. isNewUser
     * then picks hideEmptyView for a new registration, or showRetry otherwise.
     */
    public void bindTel(final String mobile, String code) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        ApiClient.post("login/bindtel", "login/bindtel", params,
                new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        boolean flag = response.getBoolean("flag");
                        // Only the phone is stored here; the user record is not rebuilt and no
                        // profile is reloaded.
                        UserSessionManager.getInstance().setPhone(mobile);
                        if (isNewUser) {
                            view.hideEmptyView();
                        } else {
                            view.showRetry();
                        }
                    }
                });
    }

    /**
     * Fetches the registration rules with no parameters. On failure it shows the empty view
     * instead of passing on the error code.
     */
    public void loadRegRule() {
        RequestParams params = new RequestParams();
        ApiClient.post("login/regrule", "login/regrule", params,
                new JsonCallback<RegruleInfoBean>(RegruleInfoBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.showEmptyView();
                    }

                    @Override
                    public void onSuccess(RegruleInfoBean response) {
                        view.showRegrule(response);
                    }
                });
    }

    /**
     * Re-reads the profile with a GET, stores it through saveUserInfo, then calls
     * setButtonEnabled(false). Errors are ignored, so a failed refresh leaves both the stored user
     * and the view unchanged.
     */
    public void loadUserInfo() {
        RequestParams params = new RequestParams();
        ApiClient.get("user/info", "user/info", params,
                new JsonCallback<UserBean>(UserBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                    }

                    @Override
                    public void onSuccess(UserBean response) {
                        saveUserInfo(response);
                        view.setButtonEnabled(false);
                    }
                });
    }

    /**
     * Asks whether the external account is already linked. If the response's isUnionId is true,
     * the user is saved and showRetry runs. Otherwise showToast receives the unionid and nothing
     * is stored.
     */
    public void checkAccountAuth(int type, final String unionId) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("unionid", unionId);
        ApiClient.post("login/authaccount", "login/authaccount", params,
                new JsonCallback<UserBean>(UserBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(UserBean response) {
                        if (response.getUserInfo().isUnionId()) {
                            saveUserInfo(response);
                            view.showRetry();
                        } else {
                            view.showToast(unionId);
                        }

                    }
                });
    }

    /**
     * Password login: the password is sent as its MD5 digest with type 2. The mobile is kept in
     * phone before the request so saveUserInfo can fall back to it. On success the user is saved,
     * showRetry runs, and the push alias from the response is bound.
     */
    public void loginWithPassword(final String mobile, String password) {
        this.phone = mobile;
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("pwd", Md5Util.md5(password));
        params.put("type", 2);
        ApiClient.post("login/login", "login/login", params,
                new JsonCallback<UserBean>(UserBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(UserBean response) {
                        saveUserInfo(response);
                        view.showRetry();
                        PushManager.getInstance().bindAlias(response.getUserInfo().getAlias());
                    }
                });
    }

    /**
     * Requests a verification code for the mobile with type 1 and passes the response's flag to
     * setSubmitLoading.
     */
    public void sendCode(String mobile) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", 1);
        ApiClient.post("code/send", "code/send", params,
                new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        boolean flag = response.getBoolean("flag");
                        view.setSubmitLoading(flag);
                    }
                });
    }

    /**
     * Code login: the code travels in the pwd field without hashing, along with the unionid and
     * type 1, so the external account goes with the login. On success setButtonEnabled receives
     * the server's isRegister flag and the push alias is bound.
     */
    public void loginWithUnionId(final String mobile, String code, String unionId) {
        this.phone = mobile;
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("pwd", code);
        params.put("unionid", unionId);
        params.put("type", 1);
        ApiClient.post("login/login", "login/login", params,
                new JsonCallback<UserBean>(UserBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(UserBean response) {
                        saveUserInfo(response);
                        view.setButtonEnabled(response.getUserInfo().isRegister());
                        PushManager.getInstance().bindAlias(response.getUserInfo().getAlias());
                    }
                });
    }

    /**
     * Copies each map entry into the request parameters, so keys reach user/update exactly as
     * given; an empty map posts no fields. If the response flag is true, loadUserInfo reloads and
     * stores the profile; if false, nothing is refreshed.
     */
    public void updateUser(Map<String, String> data) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        ApiClient.post("user/update", "user/update", params,
                new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        boolean flag = response.getBoolean("flag");
                        if (flag) {
                            loadUserInfo();
                        }
                    }
                });
    }
}
