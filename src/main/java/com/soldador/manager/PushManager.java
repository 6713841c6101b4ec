/*
 * A process-wide singleton around the Umeng PushAgent. registerPush registers the device, and
 * bindAlias ties a user id to it under a fixed alias type; both only log the outcome.
 */
package com.soldador.manager;

import android.text.TextUtils;
import android.util.Log;

import com.fenmezo.gushi.config.App;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * umeng推送管理
 */

public class PushManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PushManager instance = null;

    private PushManager() {}

    public static PushManager getInstance() {
        if(instance == null) {
            synchronized (PushManager.class) {
                if(instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public void bindAlias(String uid) {
        // Null or empty ids are skipped without contacting the push service.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        PushAgent.getInstance(App.getContext()).setAlias(uid, "aixuexigushi", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean aBoolean, String s) {
                Log.d("UMengPushManager", "[bindAlias  onSuccess]  b:" + aBoolean
                        + "  s:" + s);
            }
        });
    }


    public void registerPush() {
        PushAgent mPushAgent = PushAgent.getInstance(App.getContext());
        // The callback only logs the device token or the two failure strings; nothing is stored or
        // retried.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.d("UMengPushManager", "[initPush  onSuccess]  deviceToken:" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.d("UMengPushManager", "[initPush  onFailure]  s:" + s
                        + "  s1:" + s1);
            }
        });
    }

}
