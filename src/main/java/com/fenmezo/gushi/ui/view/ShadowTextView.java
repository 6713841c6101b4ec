/*
 * Paints a bold copy of the text in a separate color, shifted slightly down, underneath the normal
 * text to form a drop shadow. setShadowColor creates the shadow paint and must be called before
 * the first draw, because onDraw uses it unconditionally.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.util.ScreenUtil;

public class ShadowTextView extends TextView
{

    Paint shadowPaint;

    public ShadowTextView(Context context)
    {
        this(context, null);
    }

    public ShadowTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private int getBaseLine()
    {
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        Paint.FontMetricsInt fontMetrics = shadowPaint.getFontMetricsInt();
        // Centers the text vertically. With a height of 60 and font metrics of top -40 and bottom
        // 10, the baseline is (60 - 10 + 40) / 2 = 45.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        return baseline;
    }

    /**
     * The color argument is a resource id, resolved through the context.
     */
    public void setShadowColor(int color){
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setFakeBoldText(true);
        shadowPaint.setColor(getContext().getResources().getColor(color));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        // Copying the text size on every draw keeps the shadow in step with later setTextSize
        // calls.
        shadowPaint.setTextSize(getPaint().getTextSize());

        int baseLine = getBaseLine();
        if (getText().length() > 0){
            // The shadow is drawn as one line at x 0, ignoring padding and gravity; super.onDraw
            // then paints the real text over it.
            canvas.drawText(getText(), 0, getText().length(), 0, baseLine + ScreenUtil.scaleForScreen(2),
                shadowPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }
}
