/*
 * Answers connectivity questions from ConnectivityManager's active network. isConnected and
 * isNetworkAvailable are aliases of isNetworkConnected, and isWifi is an alias of isWifiConnected.
 * Each call queries the system again.
 */
package com.alsavio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：是否联网，当前网络是否 Wi-Fi。
 */
public class NetworkUtils {

  @SuppressWarnings("deprecation")
  private static NetworkInfo activeNetwork(Context context) {
    // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Null when the service is missing or no network is active, and callers then report false.
    return cm == null ? null : cm.getActiveNetworkInfo();
  }

  @SuppressWarnings("deprecation")
  public static boolean isNetworkConnected(Context context) {
    NetworkInfo info = activeNetwork(context);
    // isConnected is checked because an active network can still be connecting.
    return info != null && info.isConnected();
  }

  public static boolean isConnected(Context context) {
    return isNetworkConnected(context);
  }

  public static boolean isNetworkAvailable(Context context) {
    return isNetworkConnected(context);
  }

  @SuppressWarnings("deprecation")
  public static boolean isWifiConnected(Context context) {
    NetworkInfo info = activeNetwork(context);
    // Only a Wi-Fi active network counts, so traffic routed over mobile data reports false even if
    // Wi-Fi is up.
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
  }

  public static boolean isWifi(Context context) {
    return isWifiConnected(context);
  }
}
