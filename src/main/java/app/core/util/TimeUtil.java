package app.core.util;

/**
 * 分、秒补零到两位。
 */
public class TimeUtil {

  public static String format(long value) {
    return TimeFormatUtil.pad(value);
  }
}
