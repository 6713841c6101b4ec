/*
 * Draws a white progress ring with the percentage written in its center. setProgress converts a
 * fraction to a whole percent and a sweep angle, onLayout fits the ring's bounds to the view, and
 * onDraw draws the text and then the arc starting from the top.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.core.util.ScreenUtil;

public class PercentCircle extends View {
    private RectF arcRect;
    private int strokeWidth;
    /**
     * -90 degrees is the 12 o'clock position on an Android canvas, so the arc grows clockwise from
     * the top.
     */
    private int startAngle = -90;
    private int sweepAngle = 0;
    private int percent = 0;
    private Paint arcPaint, textPaint;
    private int centerX;

    public PercentCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        strokeWidth = (int) ScreenUtil.scaleForScreen(10);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ScreenUtil.scaleForScreen(30));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline is shifted by half of the font's top and bottom metrics (top is negative),
        // so the middle of the text sits on the ring's center.
        int textY = (int) (arcRect.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2);
        canvas.drawText(percent + "%", centerX, textY, textPaint);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds are rebuilt on each layout and must exist before onDraw runs. Insetting by the
        // full stroke width keeps the stroke, which is drawn centered on the oval's edge, inside
        // the view.
        arcRect = new RectF(strokeWidth + 0, strokeWidth + 0, getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;
    }

    //0~1
    public void setProgress(float percent) {
        // Truncates rather than rounds: 0.425 gives 42, and the sweep becomes (int)(42 * 3.6) =
        // 151 degrees.
        this.percent = (int) (percent * 100);
        // sweep angle 0~360
        sweepAngle = (int) (this.percent * 3.6);
        invalidate();
    }
}
