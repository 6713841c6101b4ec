/*
 * Two steps meant to be chained: decode builds bytes in one left-to-right pass, and asString reads
 * them as UTF-8, as QrCodeUtil does.
 */
package app.core.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * ilearn:// 桥接参数的 URL 解码（application/x-www-form-urlencoded, UTF-8）。
 * decode 把 %XX 还原成字节（'+' 为空格，其余字符按 UTF-8），asString 把字节按 UTF-8 转成文本。
 */
public class CodecUtils {

  static final Charset UTF_8 = Charset.forName("UTF-8");
  static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

  public static byte[] decode(String text) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      // A '%' without two hex digits after it, as in "%4" at the end, is kept literally, so bad
      // input never throws.
      if (c == '%' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0
          && Character.digit(text.charAt(i + 2), 16) >= 0) {
        out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
        i += 3;
      } else {
        // Surrogate pairs take n = 2 and are encoded whole.
        int n = Character.charCount(text.codePointAt(i));
        byte[] b = (c == '+' ? " " : text.substring(i, i + n)).getBytes(UTF_8);
        out.write(b, 0, b.length);
        i += n;
      }
    }
    return out.toByteArray();
  }

  public static String asString(byte[] bytes) {
    return new String(bytes, UTF_8);
  }
}
