/*
 * Queries the media store for local videos within a duration limit and builds a LocalVideoBean for
 * each one, including a mini thumbnail.
 */
package app.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fenmezo.gushi.bean.inner.LocalVideoBean;

import java.util.ArrayList;

public class VideoUtil {

  /**
   * 从媒体库读本机视频，时长在 (0, maxDuration] 毫秒内，新的在前；带缩略图。在后台线程调用。
   */
  @SuppressWarnings("deprecation")
  public static ArrayList<LocalVideoBean> getLocalVideos(Context context, long maxDuration) {
    ArrayList<LocalVideoBean> list = new ArrayList<>();
    ContentResolver resolver = context.getContentResolver();
    // The loop reads these columns by position: 0 is _ID, 1 is the DATA file path and 2 is
    // DURATION, so the order must stay in step with it.
    String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
    // maxDuration is passed as a bound argument. For example, 60000 keeps videos from 1 ms up to
    // 60 s, and rows with zero or null duration are excluded.
    Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
        MediaStore.Video.Media.DURATION + ">0 AND " + MediaStore.Video.Media.DURATION + "<=?",
        new String[]{String.valueOf(maxDuration)}, MediaStore.Video.Media.DATE_ADDED + " DESC");
    // query can return null, for example when the provider is unavailable; an empty list is
    // returned then.
    if (cursor == null) return list;
    try {
      while (cursor.moveToNext()) {
        LocalVideoBean bean = new LocalVideoBean();
        bean.path = cursor.getString(1);
        bean.duration = cursor.getLong(2);
        // getThumbnail can block while it creates the thumbnail, which is why this runs off the
        // main thread; it may return null.
        bean.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, cursor.getLong(0),
            MediaStore.Video.Thumbnails.MINI_KIND, null);
        list.add(bean);
      }
    } finally {
      // finally closes the cursor even when a thumbnail lookup throws.
      cursor.close();
    }
    return list;
  }
}
