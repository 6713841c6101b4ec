/*
 * Glide transformation that redraws a bitmap with rounded corners. transform hands the source to
 * roundBitmap, which paints it through a clamped BitmapShader into a same-size ARGB_8888 bitmap as
 * a rounded rectangle, so pixels outside the corners stay transparent.
 */
package com.fenmezo.gushi.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角transformation
 */

public class RoundedCornersTransformation extends BitmapTransformation {

  /**
   * radius belongs to each instance, so every instance draws with the radius it was constructed
   * with. For example, density 3.0 with dp 8 gives 24 px.
   */
  private float radius;

  public RoundedCornersTransformation(Context context, int dp) {
    // Uses the system display density, not one from the passed context.
    radius = Resources.getSystem().getDisplayMetrics().density * dp;
  }

  private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
    if (source == null) {
      return null;
    }
    // Reuses a pooled bitmap of the source's size when one is available and allocates a new one
    // otherwise; the output keeps the source size whatever outWidth and outHeight are.
    Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
    paint.setAntiAlias(true);

    RectF rect = new RectF(0.0f, 0.0f, source.getWidth(), source.getHeight());
    // The same radius is used for x and y, giving circular corners.
    canvas.drawRoundRect(rect, radius, radius, paint);

    return bitmap;
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return roundBitmap(pool, toTransform);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {}


}
