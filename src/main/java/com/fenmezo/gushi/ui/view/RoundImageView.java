/*
 * Draws the drawable as a bitmap clipped to a rounded rectangle, then a white or setStrokeColor
 * border on top. onDraw turns the drawable into a bitmap, scales it through a BitmapShader so it
 * covers the view, and paints the fill and the border in the same rect inset by half the stroke
 * width. super.onDraw is not called, so ImageView's own drawing, including its scale type, is
 * replaced.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.util.ScreenUtil;

public class RoundImageView extends ImageView {
    /**
     * Corner radius in pixels, scaled from 22 by ScreenUtil and truncated to int; the border uses
     * the same value untruncated.
     */
    private final int cornerRadius = (int) ScreenUtil.scaleForScreen(22);
    private Paint fillPaint;
    private Paint strokePaint;

    private Matrix matrix = new Matrix();

    private BitmapShader shader;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A BitmapDrawable hands back its bitmap directly. Any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size, falling back to the view's width or height when the
     * intrinsic size is not positive.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
            int height =
                drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        Bitmap bitmap = toBitmap(getDrawable());

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // 将图片的最小边等比例缩放
        float scale = 1;
        // Taking the larger ratio makes the image cover both dimensions. A 200×100 bitmap in a
        // 100×100 view gives ratios 0.5 and 1.0, so the scale is 1 and the right half is cut off.
        // No translation is applied, so the crop is anchored at the top-left.
        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            // 选择宽高中最大的比例作为缩放比
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(),
                              getHeight() * 1.0f / bitmap.getHeight());
        }
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        fillPaint.setShader(shader);

        // Insetting by half the stroke width keeps the border, whose stroke is centered on the
        // rect edge, inside the view.
        canvas.drawRoundRect(
            new RectF(
                strokeWidth / 2,
                strokeWidth / 2,
                getWidth() - strokeWidth  / 2,
                getHeight() - strokeWidth  / 2),
            cornerRadius, cornerRadius,
            fillPaint
        );

        float stroke = strokeWidth / 2;
        canvas.drawRoundRect(
            new RectF(
                stroke,
                stroke,
                getWidth() - strokeWidth / 2,
                getHeight() - strokeWidth / 2),
            ScreenUtil.scaleForScreen(22),
            ScreenUtil.scaleForScreen(22),
            strokePaint
        );
    }

    float  strokeWidth;

    /**
     * Both constructors take an AttributeSet, so the view comes from layout XML or needs attrs
     * passed explicitly.
     */
    public  RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokeWidth = ScreenUtil.scaleForScreen(4);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void setStrokeColor(int  color){
        strokePaint.setColor(color);
    }
}
