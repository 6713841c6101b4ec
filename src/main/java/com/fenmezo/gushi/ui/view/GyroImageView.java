/*
 * Draws its image shifted in proportion to the latest gyro values, using its own left and top
 * padding as the full range of movement. setGyroOffset stores the values and requests a redraw.
 * onMeasure records the padding that onDraw scales.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 陀螺仪图片
 */
public class GyroImageView extends ImageView {

    double gyroX;
    double gyroY;

    /**
     * Padding copied in onMeasure, so it is zero until the first measure pass and then the scale
     * for the shift.
     */
    int paddingTop;

    int paddingLeft;

    public GyroImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GyroImageView(Context context) {
        super(context);
    }

    /**
     * 清除图片Drawable的回调
     */
    public void clearCallback() {
        // Requires a drawable to be set; getDrawable() returning null would throw here.
        getDrawable().setCallback(null);
    }


    /**
     * 输入陀螺仪的位置坐标，刷新view
     */
    public void setGyroOffset(double gyroX, double gyroY) {
        this.gyroX = gyroX;
        this.gyroY = gyroY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null || isInEditMode()) {
            super.onDraw(canvas);
        } else {
            // The shift is padding times the gyro value. For example, paddingLeft 40 and gyroX 0.5
            // move the image 20 px right; negative values move it left or up.
            double translateX = paddingLeft * gyroX;
            double translateY = paddingTop * gyroY;
            // save/restore keeps the translation from affecting anything drawn after this view.
            canvas.save();
            canvas.translate((float) translateX, 0);
            canvas.translate(0, (float) translateY);
            super.onDraw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
    }
}
