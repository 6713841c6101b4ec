/*
 * Sets the account password and requests the code needed for it. Both methods take the mobile from
 * UserSessionManager, not from the caller. Each response's flag goes to a PlayerView2 method, and
 * failures go to onRequestFailed.
 */
package com.fenmezo.gushi.presenter;

import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.iview.PlayerView2;
import com.alibaba.fastjson.JSONObject;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import app.core.util.Md5Util;

public class PasswordRequest {
    PlayerView2 view;

    public PasswordRequest(PlayerView2 view) {
        this.view = view;
    }

    /**
     * Both password fields are MD5-hashed before sending, so pwd and confirmPwd reach the server
     * as digests, while the code is sent as typed. The response flag goes to setMuted.
     */
    public void setPassword(String code, String password, String confirmPassword) {
        RequestParams params = new RequestParams();
        params.put("mobile", UserSessionManager.getInstance().getPhone());
        params.put("pwd", Md5Util.md5(password));
        params.put("confirmPwd", Md5Util.md5(confirmPassword));
        params.put("code", code);
        ApiClient.post("user/setpwd", "user/setpwd", params,
                new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        boolean flag = response.getBoolean("flag");
                        view.setMuted(flag);
                    }
                });
    }

    /**
     * Requests a code for the session phone with type 2, unlike LoginRequest.sendCode, which sends
     * type 1. The flag goes to setPlaying.
     */
    public void sendPasswordCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", UserSessionManager.getInstance().getPhone());
        params.put("type", 2);
        ApiClient.post("code/send", "code/send", params,
                new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        boolean flag = response.getBoolean("flag");
                        view.setPlaying(flag);
                    }
                });
    }
}
