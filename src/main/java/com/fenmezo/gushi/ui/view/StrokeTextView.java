/*
 * Draws outlined text. setStroke makes a stroke-style copy of the text paint, and onDraw draws the
 * text with it before the normal fill pass, so the fill sits on top of the outline. setStroke must
 * run before the first draw, because onDraw uses strokePaint unconditionally.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView
{

    Paint strokePaint;

    public StrokeTextView(Context context)
    {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 描边：宽度（像素）与颜色资源 id
     */
    public void setStroke(int width, int colorId)
    {
        // Copying getPaint keeps the typeface and other text settings, so the outline lines up
        // with the fill.
        strokePaint = new Paint(getPaint());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(width);
        strokePaint.setColor(getResources().getColor(colorId));
    }

    private int getBaseLine()
    {
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        Paint.FontMetricsInt fontMetrics = strokePaint.getFontMetricsInt();
        // Centers the text vertically; for example, with a height of 50, top -30 and bottom 8, the
        // baseline is (50 - 8 + 30) / 2 = 36.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        return baseline;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        strokePaint.setTextSize(getPaint().getTextSize());

        int baseLine = getBaseLine();
        if (getText().length() > 0){
            // The outline is drawn at x 0 on the centered baseline, ignoring padding and gravity;
            // super.onDraw then fills the glyphs over it.
            canvas.drawText(getText(), 0, getText().length(), 0, baseLine, strokePaint);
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
