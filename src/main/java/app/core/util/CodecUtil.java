package app.core.util;

/**
 * ilearn:// 桥接参数的 URL 解码，分两步：decode 还原 %XX 得到原始字节（以 ISO-8859-1 字符承载），
 * encode 把这些字节按 UTF-8 编成文本。两步合起来即普通的 UTF-8 URL 解码。
 */
public class CodecUtil {

  public static String decode(String text) {
    return new String(CodecUtils.decode(text), CodecUtils.LATIN_1);
  }

  public static String encode(String raw) {
    return new String(raw.getBytes(CodecUtils.LATIN_1), CodecUtils.UTF_8);
  }
}
