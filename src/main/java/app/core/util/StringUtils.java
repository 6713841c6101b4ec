/*
 * Masks phone numbers for display.
 */
package app.core.util;

public class StringUtils {

  /**
   * 手机号中间四位打码，如 13812345678 -> 138****5678；不足 7 位原样返回，null 返回 ""。
   */
  public static String maskPhone(String phone) {
    if (phone == null) return "";
    if (phone.length() < 7) return phone;
    // Keeps the first three and last four characters, so "12345678" becomes "123****5678".
    return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
  }
}
