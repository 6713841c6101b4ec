/*
 * Pads minute or second parts for clock text, as in 3:05.
 */
package app.core.util;

/**
 * 时间单位补零到两位，如 5 -> "05"，61 -> "61"。
 */
public class TimeFormatUtil {
  public static String formatTimeUnit(long value) {
    return value < 10 ? "0" + value : String.valueOf(value);
  }
}
