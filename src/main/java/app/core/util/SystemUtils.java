/*
 * Returns the brand, release string and SDK level straight from android.os.Build; for example,
 * Android 10 reports SDK level 29.
 */
package app.core.util;

import android.os.Build;

/**
 * 系统信息（请求头用）。
 */
public class SystemUtils {

  public static String getDeviceBrand() {
    return Build.BRAND;
  }

  public static String getSystemVersion() {
    return Build.VERSION.RELEASE;
  }

  public static int getSystemVersionCode() {
    return Build.VERSION.SDK_INT;
  }
}
