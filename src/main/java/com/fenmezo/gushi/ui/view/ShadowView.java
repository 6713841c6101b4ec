/*
 * Dimming overlay that fills the whole view with a dark color and punches transparent rounded
 * holes where the rectangles passed to addRects lie. A software layer is set so the PorterDuff
 * transfer modes act on the view's own pixels.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShadowView extends View {
    /**
     * Rects accumulate across addRects calls, in view coordinates, and duplicates are kept.
     */
    private List<RectF> rects;
    private Paint shadowPaint;
    private Paint clearPaint;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        new ArrayList<>();
        this.rects = new ArrayList<>();
        shadowPaint = new Paint();
        shadowPaint.setColor(ScreenUtil.getColor2(R.color.bg_black3));
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        clearPaint = new Paint();
        clearPaint.setColor(0x00000000);
        // SRC_OUT with a fully transparent source yields zero alpha wherever it draws, so drawing
        // with this paint erases the background already laid down.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    /**
     * Appends and redraws; calling it with no arguments just triggers a redraw.
     */
    public void addRects(RectF... rects) {
        this.rects.addAll(Arrays.asList(rects));
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制背景层
        canvas.drawColor(ScreenUtil.getColor2(R.color.bg_black3));
        for (int i = 0; i < rects.size(); i++) {
            // Each hole is a rounded rect with a fixed radius of 30 pixels, not scaled to the
            // screen.
            canvas.drawRoundRect(rects.get(i), 30, 30, clearPaint);
        }
        for (int i = 0; i < rects.size(); i++) {
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        getMeasuredWidth();
        getMeasuredHeight();
    }
}
