/*
 * Draws a centered square of side frameSize. Four rectangles shade everything outside it, then two
 * bars at each corner form an L. With frameSize 0, the value until setFrameSize runs, the shade
 * covers the whole view.
 */
package com.gushi.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框：居中的正方形（边长由 CodeScanner 给出），框外压暗，四角画角标。
 */
public class ViewfinderView extends View {

  private static final int MASK_COLOR = 0x99000000;
  private static final int CORNER_COLOR = 0xFF2BD17E;
  /**
   * One Paint is recolored between the mask and the corners.
   */
  private final Paint paint = new Paint();
  private final int cornerLength;
  private final int cornerWidth;
  private int frameSize;

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Corners are 20 dp long and 4 dp thick, converted to pixels once; at density 3 that is 60 by
    // 12 pixels.
    float density = getResources().getDisplayMetrics().density;
    cornerLength = (int) (20 * density);
    cornerWidth = (int) (4 * density);
  }

  public void setFrameSize(int frameSize) {
    this.frameSize = frameSize;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int width = getWidth();
    int height = getHeight();
    // Integer halves center the frame; a 1080x1920 view with frameSize 600 gives left 240, top
    // 660, right 840 and bottom 1260.
    int left = (width - frameSize) / 2;
    int top = (height - frameSize) / 2;
    int right = left + frameSize;
    int bottom = top + frameSize;
    paint.setColor(MASK_COLOR);
    // The top and bottom bands span the full width, while the side bands cover only the frame's
    // rows, so no area is shaded twice.
    canvas.drawRect(0, 0, width, top, paint);
    canvas.drawRect(0, top, left, bottom, paint);
    canvas.drawRect(right, top, width, bottom, paint);
    canvas.drawRect(0, bottom, width, height, paint);
    paint.setColor(CORNER_COLOR);
    // Each corner gets a horizontal and a vertical bar starting at that corner, both drawn inside
    // the frame.
    canvas.drawRect(left, top, left + cornerLength, top + cornerWidth, paint);
    canvas.drawRect(left, top, left + cornerWidth, top + cornerLength, paint);
    canvas.drawRect(right - cornerLength, top, right, top + cornerWidth, paint);
    canvas.drawRect(right - cornerWidth, top, right, top + cornerLength, paint);
    canvas.drawRect(left, bottom - cornerWidth, left + cornerLength, bottom, paint);
    canvas.drawRect(left, bottom - cornerLength, left + cornerWidth, bottom, paint);
    canvas.drawRect(right - cornerLength, bottom - cornerWidth, right, bottom, paint);
    canvas.drawRect(right - cornerWidth, bottom - cornerLength, right, bottom, paint);
  }
}
