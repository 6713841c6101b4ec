/*
 * Image view that draws its picture rotated about the bottom centre of the view. setAngle stores a
 * rotation in degrees and redraws; onMeasure derives the pivot from the measured size, and onDraw
 * rotates, then moves the canvas down by 36dp before the normal image drawing.
 */
package com.fenmezo.gushi.game.cannon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

public class CannonView extends ImageView {
    private Drawable drawable;

    public CannonView(Context context) {
        this(context, null);
    }


    public CannonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMatrix();
    }

    private void initMatrix() {
        Matrix matrix = new Matrix();

    }

    float angle;
    int pivotX, pivotY;

    /**
     * Angle in degrees, as canvas.rotate takes it; positive values turn clockwise.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    int viewWidth, viewHeight, drawableWidth, drawableHeight;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // pivotY is the height minus 36dp, so adding 36dp back gives the view's full height: the
        // rotation is always about the bottom centre.
        canvas.rotate(angle, pivotX, pivotY + ScreenUtil.getDimensionPx(R.dimen.dp36));
        canvas.translate(0, ScreenUtil.getDimensionPx(R.dimen.dp36));
        super.onDraw(canvas);
        // Centres a dp117-wide box horizontally; this runs after super.onDraw, so the new bounds
        // apply from the next draw.
        drawable.setBounds((viewWidth - drawableWidth) / 2, 0, (viewWidth - drawableWidth) / 2 + drawableWidth, drawableHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        pivotX = viewWidth / 2;
        pivotY = viewHeight;
        pivotY = viewHeight - ScreenUtil.getDimensionPx(R.dimen.dp36);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawableWidth = ScreenUtil.getDimensionPx(R.dimen.dp117);
        // viewHeight is read at the time the drawable is set, so if that happens before the first
        // measure the height used is 0.
        drawableHeight = (int) ((float) viewHeight);
        super.setImageDrawable(drawable);
    }
}
