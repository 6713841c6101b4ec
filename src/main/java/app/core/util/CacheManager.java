/*
 * Singleton that empties Glide's caches and the app's cache directories. Memory is cleared on the
 * calling thread, and disk work runs on a new thread with no completion signal.
 */
package app.core.util;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 清除缓存：Glide 的内存和磁盘缓存，以及应用的内部、外部缓存目录里的文件。
 */
public class CacheManager {

  private static final CacheManager instance = new CacheManager();

  public static CacheManager getInstance() {
    return instance;
  }

  /** 在主线程调用；磁盘部分在后台线程删除。 */
  public void clearCache(Context context) {
    // The application context keeps the background thread from holding a reference to a passed
    // Activity.
    final Context app = context.getApplicationContext();
    // Glide requires clearMemory on the main thread and clearDiskCache off it, which is why the
    // work is split here.
    Glide.get(app).clearMemory();
    new Thread(new Runnable() {
      @Override
      public void run() {
        Glide.get(app).clearDiskCache();
        deleteChildren(app.getCacheDir());
        deleteChildren(app.getExternalCacheDir());
      }
    }).start();
  }

  /**
   * Depth-first, so children are removed before their directory, because File.delete fails on a
   * non-empty directory. The top cache directories themselves are kept.
   */
  private static void deleteChildren(File dir) {
    // A null dir, such as an unavailable external cache, or a plain file gives null from listFiles
    // and ends the recursion.
    File[] files = dir == null ? null : dir.listFiles();
    if (files == null) return;
    for (File f : files) {
      deleteChildren(f);
      f.delete();
    }
  }
}
