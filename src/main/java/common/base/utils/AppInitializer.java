/*
 * Fetches the default SpUtils for the given application and discards it, only for that call's side
 * effect.
 */
package common.base.utils;

import android.app.Application;

import app.core.util.SpUtils;

/**
 * common.base 层的启动初始化：提前打开默认偏好文件（SharedPreferences 首次打开时从磁盘加载）。
 */
public class AppInitializer {

  public static void init(Application app) {
    SpUtils.getDefault(app);
  }
}
