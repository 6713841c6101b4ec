package app.core.util;

/**
 * 二维码里的查询串：unwrap 取出其中的 data 参数（没有时取整段），decode 做 UTF-8 URL 解码，
 * 得到 "data=" + JSON。
 */
public class QrCodeUtil {

  public static String unwrap(String query) {
    String text = query.trim();
    for (String param : text.split("&")) {
      if (param.startsWith("data=")) return param;
    }
    return text;
  }

  public static String decode(String text) {
    return CodecUtils.asString(CodecUtils.decode(text));
  }
}
