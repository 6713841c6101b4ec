/*
 * OkHttp interceptor that adds app version, platform, session token, device id and channel headers
 * to every outgoing request before passing it on.
 */
package com.soldador.net.interceptor;

import app.core.util.ChannelUtils;
import app.core.util.DeviceUtils;

import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserSessionManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    public HeaderInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value the caller already set under the same name. The version
        // comes from the RequestHeaderManager snapshot taken on first use.
        Request request = chain.request().newBuilder()
                .header("version", RequestHeaderManager.getInstance().getVersionName())
                .header("os", "android")
                .header("token", UserSessionManager.getInstance().getToken())
                .header("deviceId", DeviceUtils.getDeviceId(App.getContext()))
                .header("channel", ChannelUtils.getChannel(App.getContext()))
                .build();

        return chain.proceed(request);
    }
}
