/*
 * Blinking red dot: each draw uses the uptime clock to decide whether the dot is visible, then
 * schedules the next draw, so the view keeps redrawing itself.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * 录制时闪烁的红点：每500ms亮灭一次
 */
public class DotView extends View {

    private static final long BLINK_MS = 500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotView(Context context) {
        super(context);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: at an uptime of 1200 ms, 1200 / 500 = 2, which is even, so the dot is drawn; at
        // 1700 ms the result is 3 and the dot is hidden.
        if ((SystemClock.uptimeMillis() / BLINK_MS) % 2 == 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }
        // Every onDraw queues another invalidate after BLINK_MS, so the blinking needs no outside
        // timer.
        postInvalidateDelayed(BLINK_MS);
    }
}
