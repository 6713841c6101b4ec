/*
 * Reads channel, version and device identifiers for request headers. The channel is read once from
 * manifest meta-data and cached in a static field, and getMarketPackage maps it to a store
 * package. Version lookups call packageInfo each time and fall back to 0 or "".
 */
package app.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.fenmezo.gushi.config.App;

/**
 * 渠道与版本信息。渠道取自清单 application 下的 meta-data "CHANNEL"，没有时为 "others"。
 */
public class ChannelUtils {

  /**
   * Computed on the first call and reused afterwards, including the "others" fallback, so a failed
   * lookup is not retried.
   */
  private static String channel;

  public static String getChannel(Context context) {
    if (channel == null) {
      String value = null;
      try {
        ApplicationInfo info = context.getPackageManager()
            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle meta = info.metaData;
        // String.valueOf also handles meta-data that is not a string; for example, a numeric
        // CHANNEL of 360 becomes "360".
        if (meta != null && meta.get("CHANNEL") != null) value = String.valueOf(meta.get("CHANNEL"));
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      // Surrounding whitespace is trimmed, so " oppo " matches the "oppo" case in
      // getMarketPackage.
      channel = value == null || value.trim().isEmpty() ? "others" : value.trim();
    }
    return channel;
  }

  public static String getDeviceId() {
    // Uses the application context, so it returns the same identifier as DeviceUtils.
    return DeviceUtils.getDeviceId(App.getContext());
  }

  /** 需 READ_PHONE_STATE；系统不给时为 ""。 */
  @SuppressWarnings({"deprecation", "MissingPermission"})
  public static String getImei() {
    try {
      TelephonyManager tm = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
      // getDeviceId may return null, for example without telephony, and throws SecurityException
      // without the permission; both cases give "".
      String imei = tm == null ? null : tm.getDeviceId();
      return imei == null ? "" : imei;
    } catch (SecurityException e) {
      return "";
    }
  }

  /** 本渠道应用商店的包名；没有对应商店时为 ""，由系统选择商店。 */
  public static String getMarketPackage() {
    // The match is exact and case-sensitive, so a channel of "Oppo" falls through to "".
    switch (getChannel(App.getContext())) {
      case "oppo":
        return "com.oppo.market";
      case "huawei":
        return "com.huawei.appmarket";
      case "xiaomi":
        return "com.xiaomi.market";
      default:
        return "";
    }
  }

  public static String getMarketName() {
    // Returns the store's package name, not a display name.
    return getMarketPackage();
  }

  public static int getVersionCode(Context context) {
    PackageInfo info = packageInfo(context);
    return info == null ? 0 : info.versionCode;
  }

  /** 从不为 null（用作请求头）。 */
  public static String getVersionName(Context context) {
    PackageInfo info = packageInfo(context);
    return info == null || info.versionName == null ? "" : info.versionName;
  }

  @SuppressWarnings("deprecation")
  private static PackageInfo packageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
