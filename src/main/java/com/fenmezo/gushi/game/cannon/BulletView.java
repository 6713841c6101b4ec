/*
 * Image view that draws its picture shifted down by half of its own measured height; onMeasure
 * stores the offset and onDraw translates the canvas by it before the normal image drawing.
 */
package com.fenmezo.gushi.game.cannon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BulletView extends ImageView {
    public BulletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMatrix();
    }

    private void initMatrix() {
        Matrix matrix = new Matrix();

    }

    int width, height, offset;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Translating before super.onDraw moves the whole image, not just part of it.
        canvas.translate(0, offset);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        offset = width / 2;
        offset = height / 2;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }
}
