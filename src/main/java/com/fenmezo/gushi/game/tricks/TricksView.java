/*
 * RelativeLayout that lets the user drag its tagged children and animate one back. Children added
 * through addView(View) are recorded; ACTION_DOWN captures the top-most hit child, saves its start
 * position and sets locked, ACTION_MOVE moves it with setX/setY, and ACTION_UP or ACTION_CANCEL
 * reports it to the TricksCallback. locked stays set after release, so the next drag can begin
 * only after the owner calls returnToStart or unlock.
 */
package com.fenmezo.gushi.game.tricks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class TricksView extends RelativeLayout {

    enum ViewDragState {
        IDLE,
        DRAGGING,
    }

    ArrayList<View> childViews = new ArrayList<>();
    int draggedIndex;
    private View draggedView;
    private float startX;
    private float startY;
    private int touchSlop;
    private float lastTouchX;
    private float lastTouchY;
    private boolean locked = false;
    ViewDragState state;
    TricksCallback callback;

    public TricksView(Context context) {
        this(context, null);
    }

    public TricksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        childViews.add(child);
    }
    /**
     * Needs a captured view, since draggedView's position is read immediately. The x and y
     * animators run together from the current spot to startX/startY, and when they end the lock is
     * released and draggedView cleared.
     */
    public void returnToStart() {
        draggedIndex = -1;
        ValueAnimator xAnimator = ValueAnimator.ofFloat(draggedView.getX(), startX);
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (draggedView == null) {
                    return;
                }
                draggedView.setX((Float) animation.getAnimatedValue());
            }
        });
        ValueAnimator yAnimator = ValueAnimator.ofFloat(draggedView.getY(), startY);
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (draggedView == null) {
                    return;
                }
                draggedView.setY((Float) animation.getAnimatedValue());
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xAnimator).with(yAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                locked = false;
                draggedView = null;
            }
        });
        animatorSet.start();
    }


    /**
     * Releases the lock without moving the view, letting the next ACTION_DOWN start a drag.
     */
    public void unlock() {
        locked = false;
    }

    private boolean beginDrag(MotionEvent ev) {
        boolean result = false;

        if (locked) {
            return false;
        }
        Rect hitRect = new Rect();
        for (int i = childViews.size() - 1; i >= 0; --i) {
            final View child = childViews.get(i);
            // This test runs before the hit test, so scanning from the top the first untagged
            // child ends the search; with children A (tagged) then B (untagged), a touch on A
            // still returns false.
            if (childViews.get(i).getTag() == null) {
                return false;
            }
            hitRect.set(
                    (int) child.getX(),
                    (int) child.getY(),
                    (int) child.getX() + child.getWidth(),
                    (int) child.getY() + child.getHeight()
            );
            if (hitRect.contains(
                    (int) ev.getX(),
                    (int) ev.getY()
            )) {
                locked = true;
                result = true;
                draggedView = child;
                // The start position is kept for returnToStart.
                startX = draggedView.getX();
                startY = draggedView.getY();
                draggedIndex = i;
                break;
            }
        }
        if (!result) {
            return false;
        }
        // A hit still returns false while state is DRAGGING; state starts null, which passes like
        // IDLE.
        return state != ViewDragState.DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (beginDrag(event)) {
                    state = ViewDragState.DRAGGING;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Truncating dx and dy while lastTouchX/Y keep the exact position drops fractions:
                // a 2.7-pixel move shifts the view 2 pixels. touchSlop is never assigned, so it is
                // 0.
                int dx = (int) (event.getX() - lastTouchX);
                int dy = (int) (event.getY() - lastTouchY);
                if (state == ViewDragState.DRAGGING && draggedView != null
                        && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    // setX/setY set translation, so the moved position survives later layout
                    // passes.
                    draggedView.setX(draggedView.getX() + dx);
                    draggedView.setY(draggedView.getY() + dy);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (state == ViewDragState.DRAGGING) {
                    if (draggedView != null && callback != null) {
                        // Cancel reports a release too. The child is looked up by draggedIndex,
                        // the index of draggedView in childViews.
                        callback.onRelease(event.getX(), event.getY(), childViews.get(draggedIndex));
                    }
                    state = ViewDragState.IDLE;
                }
                break;
        }
        return true;
    }

    public void setGameCallback(TricksCallback callback) {
        this.callback = callback;
    }
}
