// Stand-in for com.callerex.mediarecorder.util.DisplayUtil (recorder library, not available):
// screen size in pixels.
package com.callerex.mediarecorder.util;

import android.content.Context;

public class DisplayUtil {
  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }
}
