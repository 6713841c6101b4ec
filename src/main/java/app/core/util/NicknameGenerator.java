/*
 * Builds a default nickname from a phone number.
 */
package app.core.util;

import android.text.TextUtils;

public class NicknameGenerator {

  /**
   * 由手机号生成默认昵称："小诗仙" + 手机号后四位；没有手机号时返回 ""，由调用方兜底。
   */
  public static String generateNickname(String phone) {
    if (TextUtils.isEmpty(phone)) return "";
    // Numbers of four characters or fewer are used whole; for example, "123" gives "小诗仙123".
    return "小诗仙" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
  }
}
