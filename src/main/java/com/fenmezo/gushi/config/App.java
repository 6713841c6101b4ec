/*
 * Sets up process-wide services when the application starts, in a fixed order inside onCreate, and
 * keeps static handles to the application instance, a main-looper Handler and the last share
 * result for other code to read. A lifecycle callback counts started activities, so it turns the
 * screen mask and audio focus on when the count leaves zero and off when it returns to zero. A
 * launch counter stored through SpUtils decides whether an activate event is sent besides the
 * start event sent on every launch. getDeviceInfo and its helpers build a JSON string with a MAC
 * and a device id, falling back through several sources.
 */
package com.fenmezo.gushi.config;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import common.base.utils.AppInitializer;
import app.core.util.LogUtil;
import app.core.util.SpUtils;

import com.soldador.manager.AudioFocusHelper;
import com.soldador.manager.AudioManager;
import com.soldador.manager.PushManager;
import com.soldador.manager.ScreenMask;
import com.gushi.downloader_m3u8.DownloadManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.wys.cp.PlatformSdk;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

public class App extends Application {

  /**
   * Bound to the main looper in onCreate, so posts run on the UI thread; null before onCreate.
   */
  private static Handler mainHandler;
  private static App instance;
  /**
   * One value for the whole process: each call to setShareState overwrites it, and it stays null
   * until the first call.
   */
  private static ShareState shareState;

  /**
   * The Application constructor runs before onCreate, so these keys are registered before any code
   * in onCreate.
   */
  public App() {//初始化第三方登录的appid和appkey

    /**QQ开发平台上 appid 和appkey*/
    PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

    /**微信 appid appsecret*/
    PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
  }

  /**
   * Started minus stopped activities; zero means no activity of this app is in the started state.
   */
  private int activityCount = 0;
  private String logTag = "test";

  public static void setShareState(ShareState shareState) {
    App.shareState = shareState;
  }

  public static ShareState getShareState() {
    return shareState;
  }

  /**
   * 获取全局Context
   */
  public static Context getContext() {
    // Null until onCreate assigns instance, which includes the time initUmeng runs.
    return instance;
  }

  public static Handler getMainHandler() {
    return mainHandler;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    //友盟集成
    initUmeng();
    LogUtil.debugEnabled = false;
    // Assigned after initUmeng but before reportAppVisit, which reads instance.
    instance = this;
    mainHandler = new Handler(Looper.getMainLooper());
    //下载
    DownloadManager.getInstance().init(this, 1);
    // Loads the stored user from disk; UserSessionManager getters dereference the loaded object,
    // so this must run before any of them.
    UserSessionManager.getInstance().init(this);
    //初始化推送
    initPushManager();
    //初始化声音
    initAudio();

    // Must precede reportAppVisit and the start event, which both call onEvent on this SDK.
    PlatformSdk.getInstance().init(this);

    reportAppVisit();

    AppInitializer.init(this);
    HashMap<String, Object> params = new HashMap<>();
    // Sent on every process start, unlike activate, which reportAppVisit sends only while the
    // launch counter is below 1.
    PlatformSdk.getInstance().onEvent(this, "start", params);


    String deviceInfo = getDeviceInfo(this);
    // String.valueOf turns a null result from getDeviceInfo into the text "null".
    Log.e("device", String.valueOf(deviceInfo));


    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

      }

      @Override
      public void onActivityStarted(Activity activity) {

        // Runs only on the 0 to 1 step. When activity A opens B, B starts before A stops, so the
        // count goes 1, 2, 1 and this block does not run again.
        if (activityCount == 0) {
          if (SpUtils.getDefault(App.getContext()).getBoolean("is_open_eye_screen_model")) {
            // From API 23 the overlay permission can be revoked; in that case the flag is cleared,
            // so later starts skip the mask.
            if (Build.VERSION.SDK_INT >= 23) {
              if (Settings.canDrawOverlays(activity)) {
                ScreenMask.getInstance().show();
              } else {
                SpUtils.getDefault(App.getContext()).putBoolean2("is_open_eye_screen_model", false);
              }
            } else {
              ScreenMask.getInstance().show();
            }
          }

          int res = AudioFocusHelper.getInstance().requestFocus();
          // The result is compared with 1 only to choose a log message; nothing else depends on
          // it.
          if (res == 1) {
            Log.d("App", "[onCreate]  焦点获取成功");
          } else {
            Log.d("App", "[onCreate]  焦点获取失败");
          }

        }
        // Incremented after the check, so the check sees the count as it was before this start.
        activityCount++;
      }

      @Override
      public void onActivityResumed(Activity activity) {

      }

      @Override
      public void onActivityPaused(Activity activity) {

      }

      @Override
      public void onActivityStopped(Activity activity) {

        activityCount--;
        // Hides the mask even when it was never shown, e.g. when the flag is off.
        if (activityCount == 0) {
          ScreenMask.getInstance().hide();

          AudioFocusHelper.getInstance().abandonFocus();

        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {

      }
    });
  }

  /**
   * Example: on a first launch the stored value is below 1, so activate is sent and 1 is written;
   * the next launch reads 1, sends nothing and writes 2.
   */
  private void reportAppVisit() {
    int visitTime = SpUtils.getDefault(instance)
        .getInt("sp_app_visit_time");
    // 判断是不是第一次进入
    if (visitTime < 1) {
      // 第一次打开上报激活
      HashMap<String, Object> params = new HashMap<>();
      PlatformSdk.getInstance()
          .onEvent(this, "activate", params);
    }
    // Written on every launch, so the count keeps growing across launches.
    ++visitTime;
    SpUtils.getDefault(instance)
        .putInt2("sp_app_visit_time", visitTime);
  }

  /**
   * Runs before instance is assigned, so App.getContext() is still null during this call.
   */
  private void initUmeng() {
    UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");
    UMConfigure.setLogEnabled(true);
  }

  /**
   * 进行声音的初始化工作
   */
  private void initAudio() {
    AudioManager.init(this);
  }

  /**
   * 初始化推送
   */
  private void initPushManager() {
    PushManager.getInstance().registerPush();
  }

  @Override
  public void onTrimMemory(int level) {
    LogUtil.debug(logTag, "[onTrimMemory]+++++++++++++");
    // The exception is caught here, so the level is still logged below even if the superclass call
    // throws.
    try {
      super.onTrimMemory(level);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Levels not listed here produce no info log.
    switch (level) {
      case Application.TRIM_MEMORY_BACKGROUND:
        LogUtil.info(logTag, "[onTrimMemory] TRIM_MEMORY_BACKGROUND");
        break;
      case Application.TRIM_MEMORY_COMPLETE:
        LogUtil.info(logTag, "[onTrimMemory] TRIM_MEMORY_COMPLETE");
        break;
      case Application.TRIM_MEMORY_MODERATE:
        LogUtil.info(logTag, "[onTrimMemory] TRIM_MEMORY_MODERATE");
        break;
      case Application.TRIM_MEMORY_RUNNING_LOW:
        LogUtil.info(logTag, "[onTrimMemory] TRIM_MEMORY_RUNNING_LOW");
        break;
      case Application.TRIM_MEMORY_RUNNING_MODERATE:
        LogUtil.info(logTag, "[onTrimMemory] TRIM_MEMORY_RUNNING_MODERATE");
        break;
      case Application.TRIM_MEMORY_RUNNING_CRITICAL:
        LogUtil.info(logTag, "[onTrimMemory] TRIM_MEMORY_RUNNING_CRITICAL");
        break;
      case Application.TRIM_MEMORY_UI_HIDDEN:
        LogUtil.info(logTag, "[onTrimMemory] TRIM_MEMORY_UI_HIDDEN");
        break;
    }
  }

  /**
   * 获取设备信息（mac 和 device_id）的json
   */
  public static String getDeviceInfo(Context context) {
    // Builds {"mac": ..., "device_id": ...}. device_id is the telephony id when READ_PHONE_STATE
    // is granted and the id is non-empty; otherwise the MAC unless it equals 02:00:00:00:00:00;
    // otherwise ANDROID_ID. Any exception gives null.
    try {
      org.json.JSONObject json = new org.json.JSONObject();

      android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
          context.getSystemService(Context.TELEPHONY_SERVICE);

      String deviceId = null;

      if (checkPermission2(context, Manifest.permission.READ_PHONE_STATE))
        deviceId = tm.getDeviceId();

      String mac = getMacAddress2(context);

      // org.json's put removes the name when the value is null, so a null MAC leaves the mac key
      // out.
      json.put("mac", mac);

      // A null MAC passes the second test and is copied, but it is still empty, so the ANDROID_ID
      // step below runs.
      if (TextUtils.isEmpty(deviceId) && !"02:00:00:00:00:00".equals(mac)) {
        deviceId = mac;
      }

      if (TextUtils.isEmpty(deviceId)) {
        deviceId = Settings.Secure
            .getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
      }

      json.put("device_id", deviceId);

      return json.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * False for a null context. From API 23 it calls Context.checkSelfPermission through reflection
   * and treats 0, PERMISSION_GRANTED, as granted; any reflective failure leaves false. Below 23 it
   * asks PackageManager about this package.
   */
  public static boolean checkPermission2(Context context, String permission) {
    if (context == null)
      return false;

    boolean result;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      result = false;
      try {
        if (((Integer) Class.forName("android.content.Context").getMethod("checkSelfPermission", String.class).invoke(context, permission)).intValue() == 0)
          result = true;
      } catch (Throwable ex) {
      }
    } else {
      PackageManager pm = context.getPackageManager();
      result = pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
    return result;
  }

  public static String getMacAddress2(Context context) {
    if (context == null)
      return "";

    String macA;
    // Below API 23 only the Wi-Fi service is used; from 23 the network interfaces are tried first,
    // and Wi-Fi is used when they give null or empty.
    if (Build.VERSION.SDK_INT < 23) {
      macA = getWifiMacAddress(context);
    } else {
      macA = getEthernetMacAddress();
      if (TextUtils.isEmpty(macA))
        macA = getWifiMacAddress(context);
    }
    return macA;
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  private static String getEthernetMacAddress() {
    String macSerial = null;
    try {
      StringBuilder sb = new StringBuilder();
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      while (interfaces.hasMoreElements()) {
        NetworkInterface iF = interfaces.nextElement();
        if (!("wlan0".equals(iF.getName()) || "eth0".equals(iF.getName())))
          continue;

        byte[] addr = iF.getHardwareAddress();
        if (addr == null || addr.length == 0)
          return null;

        for (byte b : addr) {
          // Formatter prints a Byte argument as unsigned, so a byte of -85 becomes "AB", not a
          // sign-extended value.
          sb.append(String.format("%02X:", b));
        }
        if (sb.length() > 0)
          sb.deleteCharAt(sb.length() - 1);

        macSerial = sb.toString().toLowerCase(Locale.getDefault());
        return macSerial;
      }
    } catch (Throwable ex) {
    }
    return macSerial;
  }

  /**
   * Returns "" for a null context, without ACCESS_WIFI_STATE, or when there is no connection info.
   * An exception returns whatever value was set before it.
   */
  private static String getWifiMacAddress(Context context) {
    if (context == null)
      return "";

    String macA = "";
    try {
      WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      if (!checkPermission2(context, Manifest.permission.ACCESS_WIFI_STATE)) {
        return macA;
      }
      WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

      macA = (null == wifiInfo ? "" : wifiInfo.getMacAddress());
    } catch (Throwable ex) {
    }
    return macA;
  }
}
