/*
 * Links a PreviewCamera to zxing's QR reader. resumeScan starts the preview with this object as
 * the frame callback, and each frame is decoded as a full-frame grayscale image. The first success
 * stops the preview and hands the text to the listener. restartScan schedules resumeScan on the
 * main-thread handler, and pauseScan cancels that pending restart before stopping the preview.
 */
package com.gushi.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.gushi.zxing.camera.PreviewCamera;
import com.gushi.zxing.view.ViewfinderView;

/**
 * 二维码扫描：相机预览帧（NV21）交给 zxing 识别，识别出的文字在主线程交给 OnResultListener。
 * 识别出一次就停下预览，等 resumeScan / restartScan 再开始；pauseScan 停下预览。
 */
public class CodeScanner implements PreviewCamera.PreviewCallback {

  private final PreviewCamera camera;
  private final QRCodeReader reader = new QRCodeReader();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private OnResultListener listener;

  public CodeScanner(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, int frameSize) {
    camera = new PreviewCamera(activity, surfaceView);
    // The viewfinder only draws the frame; decoding uses the whole preview image, not just the
    // framed square.
    viewfinderView.setFrameSize(frameSize);
  }

  public void setOnResultListener(OnResultListener listener) {
    this.listener = listener;
  }

  public void resumeScan() {
    camera.startPreview(this);
  }

  public void pauseScan() {
    // Clears any pending restartScan, so a paused scanner doesn't start again by itself.
    handler.removeCallbacksAndMessages(null);
    camera.stopPreview();
  }

  /** delayMillis 毫秒后重新开始扫描 */
  public void restartScan(long delayMillis) {
    handler.postDelayed(this::resumeScan, delayMillis);
  }

  @Override
  public void onPreviewFrame(byte[] nv21, int width, int height) {
    // No crop is applied; the luminance source reads the Y plane that leads NV21 data.
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
    try {
      Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
      // The preview stops before the listener runs, so a listener that calls resumeScan gets a
      // fresh start. A listener has to be set before scanning starts.
      camera.stopPreview();
      listener.onResult(result.getText());
    } catch (ReaderException e) {
      // 这一帧里没有能识别的二维码，等下一帧
    } finally {
      // Clears the reader's state after every attempt, whether or not it found a code.
      reader.reset();
    }
  }

  public interface OnResultListener {
    void onResult(String result);
  }
}
