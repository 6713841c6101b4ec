// Stand-in for com.umeng.socialize.utils.ContextUtil (Umeng share SDK, not served): the running
// application's package name.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
  public static String getPackageName() {
    return getContext().getPackageName();
  }

  private static Context getContext() {
    try {
      return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
