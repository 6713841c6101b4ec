// Stand-in for com.callerex.mediarecorder.camera.CameraPreviewView (the recorder library's GL
// camera preview, not available): a view whose every frame is one solid colour. A tap reports a
// focus area around it; takePhoto() hands on a frame with the sticker and watermark laid over it.
package com.callerex.mediarecorder.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaActionSound;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.callerex.mediarecorder.shader.PROGRAM;

public class CameraPreviewView extends View {
  private static final int FRAME_COLOR = Color.rgb(0x4a, 0x6e, 0x5a);
  private static final int FOCUS_HALF = 60;
  private final int previewWidth;
  private final int previewHeight;
  private Bitmap sticker;
  private Bitmap watermark;
  private PROGRAM program = PROGRAM.NORMAL;
  private int cameraId;
  private OnTakePhotoListener takePhotoListener;
  private FocusListener focusListener;

  public CameraPreviewView(Context context, int width, int height) {
    super(context);
    this.previewWidth = width;
    this.previewHeight = height;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(FRAME_COLOR);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP && focusListener != null) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      focusListener.onFocus(new Rect(x - FOCUS_HALF, y - FOCUS_HALF, x + FOCUS_HALF, y + FOCUS_HALF));
    }
    return true;
  }

  public void setOnTakePhotoListener(OnTakePhotoListener listener) {
    this.takePhotoListener = listener;
  }

  public void setFocusListener(FocusListener listener) {
    this.focusListener = listener;
  }

  public void setSticker(Bitmap sticker) {
    this.sticker = sticker;
  }

  public void setWatermark(Bitmap watermark) {
    this.watermark = watermark;
  }

  // 单色画面：滤镜只记下，画出来仍是同一颜色
  public void setFragmentShader(PROGRAM program) {
    this.program = program;
  }

  public void switchCamera(int cameraId) {
    this.cameraId = cameraId;
  }

  // 单色画面无方向可调
  public void previewAngle(Context context) {
  }

  // 画面本就不动，暂停与恢复无事可做
  public void pausePreview() {
  }

  public void resumePreview() {
  }

  // 没有 GL：无共享上下文，无纹理
  public EGLContext getEglContext() {
    return null;
  }

  public int getTextureId() {
    return 0;
  }

  public void takePhoto() {
    final Bitmap photo = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(photo);
    canvas.drawColor(FRAME_COLOR);
    if (sticker != null) {
      canvas.drawBitmap(sticker, null, new Rect(0, 0, previewWidth, previewHeight), null);
    }
    if (watermark != null) {
      canvas.drawBitmap(watermark, previewWidth - watermark.getWidth(), previewHeight - watermark.getHeight(), null);
    }
    final OnTakePhotoListener listener = takePhotoListener;
    if (listener != null) {
      new Handler(Looper.getMainLooper()).post(() -> listener.onTakePhoto(photo));
    }
  }

  public void playSoundEffect(Activity activity) {
    new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
  }

  public void release() {
    takePhotoListener = null;
    focusListener = null;
    sticker = null;
    watermark = null;
  }

  public interface OnTakePhotoListener {
    void onTakePhoto(Bitmap bitmap);
  }

  public interface FocusListener {
    void onFocus(Rect rect);
  }
}
