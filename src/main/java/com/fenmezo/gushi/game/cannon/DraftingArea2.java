/*
 * Touch view that draws a dashed aim line from the bottom centre toward a horizontal anchor line.
 * Dragging turns the aim angle pull by the change in angle, seen from the origin, between
 * successive touch points, clamped between the angles to the two ends of the anchor line. A quick
 * release reports the point where the aim meets the anchor line; lockAt pins the angle until the
 * next drag. onMeasure must run before setAnchor or any touch, because it creates the AimHelper
 * they use.
 */
package com.fenmezo.gushi.game.cannon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.game.aim.AimHelper;

/**
 * 拉力线视图
 */
public class DraftingArea2 extends View {
    // 画笔，画辅助线
    private Paint paint;

    // 按下时及上一次绘制时的坐标
    private float downX = 0;
    /**
     * Drag drawing moves these to the latest point, so each redraw applies only the movement since
     * the previous one.
     */
    private float downY = 0;
    // 最后一次移动的坐标
    private float lastX;
    // 同上
    private float lastY;
    // 当前角度
    float pull;

    /**
     * Bottom centre of the view, set in onMeasure; every aim line starts here.
     */
    private int originX;
    private int originY;

    private int anchorX;
    private int anchorY;
    // 视图宽度
    private int viewWidth;
    // 视图高度
    private int viewHeight;
    // 最大角度和最小角度，当角度大于或小于此值时，回滚数值
    private float upperBound, lowerBound;

    // 是否空闲，拖动后为false
    private boolean idle = true;

    /**
     * upTime is set on each move, not on release, so a release compares the press time with the
     * last move; with no move in the gesture it still holds an older value, the gap is negative
     * and the gesture counts as a tap.
     */
    long downTime, upTime;

    // 射击监听
    private ShotListener clickCallback;
    private ShotListener2 listener;

    private AimHelper geometry;

    public DraftingArea2(Context context) {
        this(context, null);
    }

    public DraftingArea2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        // Software layer so the dashed path effect is drawn on the line.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(0xCC);
        paint.setStyle(Paint.Style.STROKE);
        int stroke = ScreenUtil.getDimensionPx(R.dimen.dp4);
        paint.setStrokeWidth(stroke);
        // Dashes are 15 px on and 10 px off.
        float[] floats = {15f, 10f};
        DashPathEffect effect = new DashPathEffect(floats, 0);
        paint.setPathEffect(effect);
        pull = 90;
    }

    boolean locked;

    private void unlock() {
        locked = false;
        invalidate();
    }

    /***
     * 画出拉力线
     */
    private void drawDragLine(Canvas canvas) {
        // Nothing is drawn until the first move of a gesture.
        if (idle) {
            return;
        }
        // 对应downX,downY的角度
        float pivot = geometry.angleTo(downX, downY);
        // 当前位置的角度
        float actual = geometry.angleTo(lastX, lastY);
        downX = lastX;
        downY = lastY;
        // 将实时角度叠加进实际角度
        pull += actual - pivot;
        // upperBound is the angle to the left end of the anchor line and lowerBound to the right
        // end.
        if (pull > upperBound) {
            pull = upperBound;
        } else if (pull < lowerBound) {
            pull = lowerBound;
        }
        int endX, endY;
        float projectX = geometry.projectX(pull, 0f);
        // listener is called without a null check, so setGameCallback must be called before any
        // drag.
        if (listener.isWithin(projectX, 0f, pull)) {
            endY = anchorY;
        } else {
            endY = anchorX;
        }
        if (pull < lowerBound) {
            endX = viewWidth;
            endY = anchorY;
        } else if (pull > upperBound) {
            endX = 0;
            endY = anchorY;
        } else {
            // End point is where the current angle crosses the chosen y.
            endX = geometry.projectX(pull, endY);
        }
        // 画出该角度下的辅线
        canvas.drawLine(originX, originY, endX, endY, paint);
    }

    private void drawLockedLine(Canvas canvas) {
        // A locked line always ends on the anchor line.
        int endY = anchorY;
        int endX = geometry.projectX(pull, endY);
        // 画出该角度下的辅线
        canvas.drawLine(originX, originY, endX, endY, paint);
    }

    /***
     * 空闲状态
     */
    public boolean isIdle() {
        return idle;
    }

    boolean enabled = true;

    /**
     * Bounds are the angles from the origin to the left (x 0) and right (x viewWidth) ends of the
     * anchor line; uses geometry and viewWidth, so call this after measurement.
     */
    public void setAnchor(int anchorX, int anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        upperBound = geometry.angleTo(0, anchorY);
        lowerBound = geometry.angleTo(viewWidth, anchorY);
    }

    /**
     * Stays in effect until the next move calls unlock.
     */
    public void lockAt(float angle) {
        locked = true;
        this.pull = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Locked lines ignore touch state; otherwise the drag line is drawn.
        if (locked) {
            drawLockedLine(canvas);
        } else {
            drawDragLine(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        originX = viewWidth / 2;
        originY = viewHeight;
        // A fresh AimHelper is made on every measure so the origin follows size changes.
        geometry = new AimHelper(originX, originY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes touches, so they do not pass to views below.
        if (!enabled) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                upTime = System.currentTimeMillis();
                lastX = event.getX();
                lastY = event.getY();
                idle = false;
                unlock();
                break;
            }
            // A cancelled gesture is treated like a release and can also fire a shot.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (upTime - downTime < 100) {
                    if (clickCallback != null) {
                        // The shot point is where the current aim meets the anchor line.
                        int projectX = geometry.projectX(pull, anchorY);
                        clickCallback.onShot(projectX, anchorY);
                    }
                }
                break;
            }
        }
        return true;
    }

    public void setClickCallback(ShotListener clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setGameCallback(ShotListener2 listener) {
        this.listener = listener;
    }
}
