package app.core.util;

/**
 * 分、秒补零到两位。
 */
public class TimeUtils {

  public static String twoDigits(long value) {
    return TimeFormatUtil.pad(value);
  }
}
