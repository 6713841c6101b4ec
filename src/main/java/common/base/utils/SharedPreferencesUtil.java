package common.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 默认偏好文件的读写；文件与 app.core.util.SpUtils 的默认文件相同（"sp_file"）。
 */
public class SharedPreferencesUtil {

  private final SharedPreferences prefs;

  private SharedPreferencesUtil(Context context) {
    prefs = context.getApplicationContext().getSharedPreferences("sp_file", Context.MODE_PRIVATE);
  }

  /** 系统按文件名缓存 SharedPreferences，这里每次包一层即可。 */
  public static SharedPreferencesUtil getDefault(Context context) {
    return new SharedPreferencesUtil(context);
  }

  public boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  /** 没有该键时为 -1（与 SpUtils 相同）。 */
  public int getInt(String key) {
    return prefs.getInt(key, -1);
  }

  public void putBoolean2(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }

  public void putInt2(String key, int value) {
    prefs.edit().putInt(key, value).apply();
  }
}
