package app.core.util;

/**
 * 网页参数的 URL 解码，分两步：decodeUrl 还原 %XX 得到原始字节（以 ISO-8859-1 字符承载），
 * decodeText 把这些字节按 UTF-8 转成文本。
 */
public class EncodeUtils {

  public static String decodeUrl(String text) {
    return CodecUtil.decode(text);
  }

  public static String decodeText(String raw) {
    return CodecUtil.encode(raw);
  }
}
