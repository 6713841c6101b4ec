/*
 * Wraps android.util.Log with one global switch. d, debug and log all write at debug level, and
 * info writes at info level.
 */
package app.core.util;

import android.util.Log;

/**
 * 日志工具：debugEnabled 为 false 时不输出。
 */
public class LogUtil {

  /**
   * Public and mutable, and true by default, so logging stays on until something sets it false.
   */
  public static boolean debugEnabled = true;

  public static void d(String tag, String msg) {
    if (debugEnabled) Log.d(tag, msg);
  }

  public static void debug(String tag, String msg) {
    d(tag, msg);
  }

  public static void log(String tag, String msg) {
    d(tag, msg);
  }

  public static void info(String tag, String msg) {
    if (debugEnabled) Log.i(tag, msg);
  }
}
