// Stand-in for the device camera behind com.gushi.zxing.CodeScanner (android.hardware.Camera gives
// no frames under Robolectric): each preview frame is the image file camera.png in the app's files
// dir (any format BitmapFactory reads), read anew every FRAME_MS on the preview view's (main) looper
// and handed on as NV21: the image's luma, flat chroma. No readable file, no frame.
package com.gushi.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;
import java.util.Arrays;

public class PreviewCamera implements Runnable {
  private static final long FRAME_MS = 200;
  private final File image;
  private final View preview;
  private PreviewCallback callback;

  public PreviewCamera(Context context, View preview) {
    this.image = new File(context.getFilesDir(), "camera.png");
    this.preview = preview;
  }

  public void startPreview(PreviewCallback callback) {
    this.callback = callback;
    preview.removeCallbacks(this);
    preview.postDelayed(this, FRAME_MS);
  }

  public void stopPreview() {
    preview.removeCallbacks(this);
  }

  @Override
  public void run() {
    preview.postDelayed(this, FRAME_MS);
    Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
    if (bitmap == null) {
      return;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] argb = new int[width * height];
    bitmap.getPixels(argb, 0, width, 0, 0, width, height);
    byte[] nv21 = new byte[width * height * 3 / 2];
    for (int i = 0; i < argb.length; i++) {
      int r = (argb[i] >> 16) & 0xff;
      int g = (argb[i] >> 8) & 0xff;
      int b = argb[i] & 0xff;
      nv21[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
    }
    Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
    callback.onPreviewFrame(nv21, width, height);
  }

  public interface PreviewCallback {
    void onPreviewFrame(byte[] nv21, int width, int height);
  }
}
