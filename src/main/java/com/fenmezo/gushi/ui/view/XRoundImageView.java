/*
 * Clips everything the view draws, background included, to a rounded rectangle with a
 * screen-scaled corner radius of 12, rebuilding the clip path whenever the view's size changes.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.util.ScreenUtil;

/**
 * 圆角图片：背景和图片都裁剪成圆角矩形
 */
public class XRoundImageView extends ImageView {

    private final float radius = ScreenUtil.scaleForScreen(12);
    private final Path clipPath = new Path();

    public XRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is reset first so it holds only the outline for the current size, not shapes
        // stacked from earlier sizes.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and then restoring by count keeps the clip limited to this view's own drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
