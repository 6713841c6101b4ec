/*
 * Spinner that draws one rotating arc and redraws every frame from the uptime clock. Within each
 * 1200 ms round, the arc's angle and length follow the clock, and the round's index picks the next
 * color from the scheme.
 */
package com.fenmezo.gushi.ui.view.circleanim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形加载动画：一段转动并伸缩的圆弧，每转一圈换用下一个颜色
 */
public class ProgressView extends View {

    private static final long ROUND_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] colors = {Color.WHITE};

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColorSchemeColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc fits the largest centered square, inset by one stroke width so the thick stroke
        // stays inside. For example, a 200x100 view gives size 100, stroke 10 and an oval from
        // (60,10) to (140,90).
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        oval.set(left, top, left + size - stroke * 2, top + size - stroke * 2);

        long time = SystemClock.uptimeMillis();
        // fraction runs from 0 to 1 within a round. The sweep peaks at 270 degrees mid-round,
        // where the sine is 1, and shrinks to 30 at both ends. The start angle turns two full
        // circles per round, beginning at the top (-90).
        float fraction = (time % ROUND_MS) / (float) ROUND_MS;
        // The color index is the round count modulo the number of colors; at 3700 ms with three
        // colors, that is round 3 and color index 0.
        paint.setColor(colors[(int) (time / ROUND_MS % colors.length)]);
        float sweep = 30 + 240 * (float) Math.sin(Math.PI * fraction);
        canvas.drawArc(oval, 360 * fraction * 2 - 90, sweep, false, paint);
        // 可见时逐帧重绘
        postInvalidateOnAnimation();
    }
}
