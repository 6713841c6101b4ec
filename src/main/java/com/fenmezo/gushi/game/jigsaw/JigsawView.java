/*
 * RelativeLayout whose children can be dragged with one finger. Every child is recorded in
 * childViews; ACTION_DOWN hit-tests them from the last added down and captures the first hit,
 * ACTION_MOVE shifts it by the finger's change, and ACTION_UP reports the drop to the
 * JigsawCallback before returning to IDLE. The consumed flag and state together keep one drag per
 * touch.
 */
package com.fenmezo.gushi.game.jigsaw;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

public class JigsawView extends RelativeLayout {

    enum DragState {
        IDLE,
        DRAGGING
    }

    private boolean consumed = false;
    private List<View> childViews = new ArrayList<>();
    /**
     * Starts null rather than IDLE; the checks only compare with DRAGGING, so null behaves like
     * IDLE.
     */
    DragState state;
    private View draggedView;
    /**
     * Never assigned here, so it stays 0 and any move of one pixel or more passes the slop test.
     */
    private int touchSlop;
    private float lastTouchX;
    private float lastTouchY;
    int draggedIndex;
    JigsawCallback callback;

    public JigsawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every addView overload ends in this one, so every child is recorded for hit-testing.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        childViews.add(child);
    }

    private boolean beginDrag(MotionEvent ev) {
        boolean result = false;
        // A hit sets consumed until the finger lifts, so one touch starts at most one drag.
        if (consumed) {
            return false;
        }
        Rect hitRect = new Rect();
        // Walking backwards checks the most recently added child first, which is drawn on top. Any
        // child can be captured, not only those carrying a tag.
        for (int i = childViews.size() - 1; i >= 0; --i) {
            hitRect.set(
                    (int) childViews.get(i).getX(),
                    (int) childViews.get(i).getY(),
                    (int) childViews.get(i).getX() + childViews.get(i).getWidth(),
                    (int) childViews.get(i).getY() + childViews.get(i).getHeight()
            );
            if (hitRect.contains(
                    (int) ev.getX(),
                    (int) ev.getY()
            )) {
                consumed = true;
                result = true;
                draggedView = childViews.get(i);
                float dragStartX = draggedView.getX();
                float dragStartY = draggedView.getY();
                draggedIndex = i;
                break;
            }
        }
        if (!result) {
            return false;
        }
        return state != DragState.DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The deltas are truncated to int while lastTouchX/Y take the exact position, so
                // fractions are dropped: a 2.7-pixel move shifts the view 2 pixels.
                int dx = (int) (event.getX() - lastTouchX);
                int dy = (int) (event.getY() - lastTouchY);
                if (state == DragState.DRAGGING && draggedView != null && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    //如果捕获到的view不为空，则移动改view到触摸点
                    ViewCompat.offsetLeftAndRight(draggedView, dx);
                    ViewCompat.offsetTopAndBottom(draggedView, dy);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                if (beginDrag(event)) {
                    state = DragState.DRAGGING;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                consumed = false;
                if (state == DragState.DRAGGING) {
                    if (draggedView != null && callback != null) {
                        Log.e("gamecallback", "Up is called");
                        // Coordinates are relative to this view; the view passed is the captured
                        // child, looked up again by its index.
                        callback.onDrop((int) event.getX(), (int) event.getY(), childViews.get(draggedIndex));
                    }
                    state = DragState.IDLE;
                }
                break;
            // A cancelled gesture ends the drag without calling onDrop.
            case MotionEvent.ACTION_CANCEL:
                consumed = false;
                state = DragState.IDLE;
                break;
        }
        return true;
    }

    public void setGameCallback(JigsawCallback callback) {
        this.callback = callback;
    }
}
