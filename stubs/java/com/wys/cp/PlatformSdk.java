// Stand-in for com.wys.cp.PlatformSdk (the vendor's sign-in and payment SDK, not available):
// sign-in is always cancelled by the user, payment always fails as unpaid, events are kept in a
// list. Results come on the main thread, as the vendor's do.
package com.wys.cp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenmezo.businesscommon.callback.ActionCallback;
import com.fenmezo.businesscommon.callback.CallBack;
import com.fenmezo.businesscommon.callback.DetailCallback;
import com.fenmezo.businesscommon.callback.IPayCallback;
import com.fenmezo.businesscommon.model.ItemInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformSdk {
  public static final int CODE_LOGIN_CANCEL = -1;
  public static final int CODE_NOT_LOGGED_IN = -2;
  private static final String MSG_UNPAID = "支付未完成";

  private static final PlatformSdk instance = new PlatformSdk();

  private final List<Map.Entry<String, HashMap<String, Object>>> events = new ArrayList<>();
  private Context context;
  private Activity activity;

  public static PlatformSdk getInstance() {
    return instance;
  }

  public void init(Context context) {
    this.context = context.getApplicationContext();
  }

  public void attach(Activity activity) {
    this.activity = activity;
  }

  public void detach() {
    activity = null;
  }

  // 厂商退出：结束本任务的全部页面
  public void exitApp(Activity activity) {
    activity.finishAffinity();
  }

  public boolean isLoggedIn() {
    return false;
  }

  public void login(Activity activity, DetailCallback callback) {
    login(activity, null, callback);
  }

  public void login(Activity activity, String scope, DetailCallback callback) {
    post(() -> callback.onError(CODE_LOGIN_CANCEL, "用户取消登录"));
  }

  // 登录从未成功，所以没有用户详情
  public void loadUserDetail(Activity activity, String scope, DetailCallback callback) {
    post(() -> callback.onError(CODE_NOT_LOGGED_IN, "未登录"));
  }

  public void pay(Activity activity, ItemInfo item, CallBack callback) {
    post(() -> callback.payFail(MSG_UNPAID));
  }

  // IPayCallback 的 onSelected 是失败
  public void pay(Activity activity, ItemInfo item, IPayCallback callback) {
    post(() -> callback.onSelected(MSG_UNPAID));
  }

  public void pay(Activity activity, ItemInfo item, ActionCallback callback) {
    post(() -> callback.onSelected(item.title, MSG_UNPAID));
  }

  public void onEvent(Context context, String name, HashMap<String, Object> params) {
    events.add(new AbstractMap.SimpleImmutableEntry<>(name, params));
  }

  public void trackEvent(Context context, String name, HashMap<String, Object> params) {
    onEvent(context, name, params);
  }

  public void reportEvent(Context context, String name, HashMap<String, Object> params) {
    onEvent(context, name, params);
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
