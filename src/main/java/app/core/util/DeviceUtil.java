package app.core.util;

import android.os.Build;

public class DeviceUtil {

  /** 手机品牌，如 "HUAWEI"，从不为 null。 */
  public static String getBrand() {
    return Build.BRAND == null ? "" : Build.BRAND;
  }
}
