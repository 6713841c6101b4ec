/*
 * Writes a Bitmap to a file, choosing PNG or JPEG from the path's extension.
 */
package app.core.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

  /**
   * 把图片写到 path（上级目录不存在时建出）；.png 存 PNG，其余存 JPEG。成功返回 true。
   */
  public static boolean saveBitmap(Bitmap bitmap, String path) {
    File file = new File(path);
    // The mkdirs result is ignored; if the directory still cannot be made, opening the stream
    // fails and false is returned.
    if (file.getParentFile() != null) file.getParentFile().mkdirs();
    Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Quality 100 matters only for JPEG, since PNG is lossless. compress can also return false
      // without throwing.
      return bitmap.compress(format, 100, out);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }
}
