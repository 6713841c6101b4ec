/*
 * Draws a time label above a SeekBar's thumb that moves with the thumb. The constructor reads
 * colour, text size, box height and box width from styled attributes into a centred bold
 * TextPaint. Each onDraw lets SeekBar draw first. It then formats progress, plus the absolute
 * value of mix, against getMax() as minutes:seconds/minutes:seconds, treating both values as
 * milliseconds. The string is centred in a box anchored at the thumb's left edge.
 */
package com.fenmezo.gushi.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import app.core.util.TimeFormatUtil;

import com.fenmezo.gushi.R;

@SuppressLint("AppCompatCustomView")
public class TextThumbSeekBar extends SeekBar {
    private int mix = 0;
    private TextPaint textPaint;
    private float textHeight;
    private float textPadding;
    private Rect thumbBounds;

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextThumbSeekBar);
        // Attributes are read by index in the styleable array: 0 is colour (default white), 1 text
        // size (10), 2 box height (5) and 3 box width (10). The fallbacks are raw pixels.
        textPadding = typedArray.getDimension(3, 10);
        textHeight = typedArray.getDimension(2, 5);
        textPaint = new TextPaint();
        float textSize = typedArray.getDimension(1, 10);
        textPaint.setColor(typedArray.getColor(0, Color.WHITE));
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        typedArray.recycle();
    }

    private String formatTime(long current) {
        //获取当前时分
        long cm = (current / 1000) / 60;
        long cm_b = (current / 1000) % 60;
        //获取最大值时分
        long max = getMax();
        long fm = (max / 1000) / 60;
        long fm_b = (max / 1000) % 60;
        return TimeFormatUtil.formatTimeUnit(cm) + ":" + TimeFormatUtil.formatTimeUnit(cm_b) + "/" + TimeFormatUtil.formatTimeUnit(fm) + ":" + TimeFormatUtil.formatTimeUnit(fm_b);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int absMix = mix < 0 ? mix * -1 : mix;
        //时间
        String time = formatTime(getProgress() + absMix);
        //获取滑块的位置
        thumbBounds = getThumb().getBounds();
        // Thumb bounds are relative to the padded track, so this shifts them by paddingLeft minus
        // thumbOffset, the same shift SeekBar applies when it draws the thumb.
        float left = thumbBounds.left - getThumbOffset() + getPaddingLeft();
        //创建一个图片的位置
        Rect imgRect = new Rect((int) left, 0, (int) (left + textPadding), (int) textHeight);
        //转化成文字的绘制位置
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离

        // Centres the glyphs vertically. With textHeight 40, top -30 and bottom 8, centerY is 20
        // and the baseline is 31, so the glyphs span 1 to 39.
        float baseLineY = imgRect.centerY() + ((bottom - top) / 2 - bottom);//基线中间点的y轴计算公式
        //绘制文字
        canvas.drawText(time, imgRect.centerX(), baseLineY, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setMix(int mix) {
        // The value takes effect on the next draw, because the setter does not invalidate the
        // view.
        this.mix = mix;
    }
}
