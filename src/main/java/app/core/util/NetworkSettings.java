/*
 * Stateless singleton that opens the wireless settings screen, falling back to the general
 * settings screen.
 */
package app.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

/**
 * 打开系统的网络设置页。
 */
public class NetworkSettings {

  private static final NetworkSettings instance = new NetworkSettings();

  public static NetworkSettings getInstance() {
    return instance;
  }

  public void openSettings(Activity activity) {
    try {
      // Some devices have no activity for the wireless action. The fallback call is not guarded,
      // so a device lacking both screens throws ActivityNotFoundException.
      activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    } catch (ActivityNotFoundException e) {
      activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }
  }
}
