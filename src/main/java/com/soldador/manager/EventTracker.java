/*
 * Thin static wrappers over the Umeng MobclickAgent that drop calls with an empty name, and for
 * onEvent also a null context; names must not be null, since isEmpty is called on them.
 */
package com.soldador.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class EventTracker {
    public static final void onEvent(Context context, String eventName) {
        if (context == null || eventName.isEmpty()) return;
        MobclickAgent.onEvent(context, eventName);
    }

    public static final void onPageStart(String pageName) {
        if (pageName.isEmpty()) return;
        MobclickAgent.onPageStart(pageName);
    }

    public static final void onPageEnd(String pageName) {
        if (pageName.isEmpty()) return;
        MobclickAgent.onPageEnd(pageName);
    }
}
