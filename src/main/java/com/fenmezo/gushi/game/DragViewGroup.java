/*
 * Lets the user drag children with ViewDragHelper and drop them on target views registered through
 * addSlotView. On release, handleDrop hit-tests the finger's lift point against the targets. It
 * accepts a drop only where the dragged view's tag sort equals the target's index, reports onMatch
 * and snaps the view there. Any other release reports onStart and settles the view back. The
 * callback must be set before the first release.
 */
package com.fenmezo.gushi.game;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import com.fenmezo.gushi.bean.response.GameBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.game.jigsaw.JigsawCallback;
import com.soldador.manager.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class DragViewGroup extends RelativeLayout {

    private ViewDragHelper dragHelper;

    /**
     * Targets by index, checked from index 1 up; matched dragged views are appended here too,
     * which blocks them from being captured again.
     */
    private List<View> placedViews;
    private List<DropSlot> dropSlots;
    /**
     * Where the captured view started; resetView settles it back here.
     */
    private int origLeft, origTop;

    /**
     * Lift point of the last up or cancel event seen while dragging.
     */
    float lastX, lastY;
    /**
     * Set on capture and cleared by resetTask one second after release; no new capture is allowed
     * while it is set.
     */
    private boolean dragging;

    public DragViewGroup(Context context) {
        this(context, null);
    }

    public DragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    /**
     * The view's tag must be an OptionsBean. For example, a view with sort 2 released inside
     * target 2 matches, while the same view released inside target 3 falls through to resetView.
     */
    private void handleDrop(final View view) {
        int l = view.getLeft();
        int t = view.getTop();
        Rect rect = new Rect();
        for (int i = 1; i < placedViews.size(); i++) {
            rect.set(placedViews.get(i).getLeft(), placedViews.get(i).getTop(), placedViews.get(i).getLeft() + placedViews.get(i).getWidth(), placedViews.get(i).getTop() + placedViews.get(i).getHeight());
            if (rect.contains((int) lastX, (int) lastY)) {
                if (((GameBean.QuestionListBean.OptionsBean) view.getTag()).getSort() == i) {
                    callback.onMatch(i);
                    placedViews.add(view);
                    snapToSlot(placedViews.get(i), view);
                    return;
                }
            }
        }
        resetView(l, t, view);
    }

    private void initDragHelper() {
        placedViews = new ArrayList<View>();
        dropSlots = new ArrayList<DropSlot>();

        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the child inside horizontally: in a 1000 px layout with a 200 px child,
                // left 900 becomes 800 and -10 becomes 0.
                final int rightBound = getWidth() - child.getWidth();
                if (left > rightBound) {
                    return rightBound;
                } else if (left < 0) {
                    return 0;
                }
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Same clamp vertically, against the layout's height.
                final int rightBound = getHeight() - child.getHeight();
                if (top > rightBound) {
                    return rightBound;
                } else if (top < 0) {
                    return 0;
                }
                return top;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                handleDrop(releasedChild);
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Targets and already matched views cannot be dragged.
                if (placedViews.contains(child)) {
                    return false;
                }
                if (dragging) {
                    return false;
                }
                origLeft = child.getLeft();
                origTop = child.getTop();
                dragging = true;
                // Drops any reset still pending from an earlier release.
                App.getMainHandler().removeCallbacks(resetTask);
                // Recorded so resetView can find this start position again.
                addDropSlot(origLeft, origTop);
                return true;
            }
        });
    }

    private Runnable resetTask = new Runnable() {

        @Override
        public void run() {
            dragging = false;
            lastX = lastY = 0;
        }
    };

    /**
     * Plays the success sound, settles the dragged view onto the target's position, and gives it
     * the target's LayoutParams so later layout passes keep it there.
     */
    private void snapToSlot(View capturedView, View originView) {
        AudioManager.getInstance().playFeedbackSound(true);
        dragHelper.settleCapturedViewAt((int) capturedView.getX(), (int) capturedView.getY());
        invalidate();
        originView.setLayoutParams((LayoutParams) capturedView.getLayoutParams());
    }

    /**
     * Reports the miss, plays the failure sound and settles the view back; tryCaptureView
     * registered this same left and top, so the contains check matches.
     */
    private void resetView(int l, int t, View originView) {
        callback.onStart();
        AudioManager.getInstance().playFeedbackSound(false);
        DropSlot slot = new DropSlot();
        slot.left = origLeft;
        slot.top = origTop;
        if (dropSlots.contains(slot)) {
            dragHelper.settleCapturedViewAt(slot.left, slot.top);
        }
        invalidate();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });
    }

    /**
     * Advances the settle animations frame by frame until the helper reports they are finished.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public void addDropSlot(int l, int t) {
        DropSlot slot = new DropSlot();
        slot.left = l;
        slot.top = t;
        if (!dropSlots.contains(slot)) {
            dropSlots.add(slot);
        }
    }

    public void addSlotView(View view) {
        placedViews.add(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Saved before processTouchEvent, because that call fires onViewReleased and so
        // handleDrop, which reads lastX and lastY.
        if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
            if (dragging) {
                lastX = ev.getX();
                lastY = ev.getY();
                App.getMainHandler().postDelayed(resetTask, 1000);
            }
        }
        dragHelper.processTouchEvent(ev);
        // Always consumes the event so this layout keeps receiving the gesture.
        return true;
    }

    JigsawCallback callback;

    public void setGameCallback(final JigsawCallback callback) {
        this.callback = callback;
    }
}
