/*
 * Supplies a stable device identifier and the device's IPv4 address. getDeviceId prefers
 * ANDROID_ID and otherwise persists a generated value in shared preferences. That value survives
 * restarts but not a clearing of app data.
 */
package app.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class DeviceUtils {

  /**
   * 设备标识，从不为 null：优先 ANDROID_ID；没有时生成一个 UUID，存在 SpUtils 的文件 "sp_file"
   * 里，之后一直用它。
   */
  public static synchronized String getDeviceId(Context context) {
    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (!TextUtils.isEmpty(id)) return id;
    // Reached only when ANDROID_ID is null or empty. synchronized keeps two first callers from
    // storing different UUIDs.
    SharedPreferences sp = context.getSharedPreferences("sp_file", Context.MODE_PRIVATE);
    id = sp.getString("sp_device_uuid", null);
    if (TextUtils.isEmpty(id)) {
      // Gives 32 hex characters: the 36-character UUID text with its four hyphens removed.
      id = UUID.randomUUID().toString().replace("-", "");
      // apply writes to disk asynchronously, but the in-memory preferences already hold the value,
      // so the next call reads the same id.
      sp.edit().putString("sp_device_uuid", id).apply();
    }
    return id;
  }

  /** 网页里的 cuid 即设备标识。 */
  public static String getCuid(Context context) {
    return getDeviceId(context);
  }

  /** 第一个非回环的 IPv4 地址，没有时为 ""。 */
  public static String getIpAddress() {
    try {
      // Interfaces and addresses are scanned in system order, so with Wi-Fi and mobile both up the
      // result depends on that order. IPv6 addresses are skipped.
      for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
          if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) return addr.getHostAddress();
        }
      }
    } catch (Exception e) {
      // A null enumeration or a SocketException from the system ends up here, and "" is returned.
      e.printStackTrace();
    }
    return "";
  }
}
