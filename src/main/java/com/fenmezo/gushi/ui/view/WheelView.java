/*
 * Vertical picker that keeps a fractional scroll position, measured in items, and draws the items
 * around it, largest and darkest at the centre. Dragging moves position directly. On release, a
 * fast enough fling is run by an OverScroller that scrollRunnable advances frame by frame;
 * otherwise settle snaps to the nearest item. notifySelecting reports each newly centred index
 * while moving, and settle reports the final one through onSelected. In cyclic mode indexes wrap
 * with floorMod; otherwise position is clamped to the item range.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * 竖直滚轮选择器：拖动或甩动后停在最近的一项，居中的一项即选中项
 */
public class WheelView extends View {

    /**
     * The view's height is divided into this many rows, so itemHeight is the height / 5.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final OverScroller scroller;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;

    private ArrayList<String> items = new ArrayList<>();
    private boolean cyclic;
    /** 当前滚动位置，以项为单位；整数时正好有一项居中 */
    private float position;
    /**
     * Last index reported; onSelecting fires only when the centred index differs from it.
     */
    private int selecting;
    /**
     * Y of the previous touch event, so each MOVE applies only the change since the last one.
     */
    private float lastY;
    private WheelSelectListener listener;

    /** 逐帧推进甩动和回正 */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                // The scroller works in pixels, and dividing by itemHeight converts back to items:
                // 240 px at 80 px per item is position 3.
                position = scroller.getCurrY() / (float) itemHeight();
                notifySelecting();
                invalidate();
                // When a fling ends, settle snaps to an exact item; when a snap scroll ends,
                // settle finds current equal to the target and reports onSelected.
                if (scroller.isFinished()) {
                    settle();
                } else {
                    postOnAnimation(this);
                }
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Does not notify the listener, and the index is used as given, so it must lie within the data
     * range.
     */
    public void setDefault(int index) {
        position = index;
        selecting = index;
        invalidate();
    }

    /**
     * The list is kept by reference; position and selecting are left unchanged.
     */
    public void setData(ArrayList<String> data) {
        items = data;
        invalidate();
    }

    public void setOnSelectListener(WheelSelectListener listener) {
        this.listener = listener;
    }

    private int itemHeight() {
        // At least 1, so converting between pixels and items stays finite before layout gives the
        // view a height.
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    private int indexAt(int i) {
        // Example with 12 items: -1 maps to 11 and 13 maps to 1. Non-cyclic indexes pass through
        // unchanged, and callers check their range.
        return cyclic ? Math.floorMod(i, items.size()) : i;
    }

    private void notifySelecting() {
        // Rounds to the nearest item, so the reported item changes as position passes the halfway
        // point: 2.5 becomes 3.
        int index = indexAt(Math.round(position));
        if (index != selecting && index >= 0 && index < items.size()) {
            selecting = index;
            if (listener != null) {
                listener.onSelecting(index, items.get(index));
            }
        }
    }

    /** 回正到最近的一项，停稳后回调onSelected */
    private void settle() {
        int ih = itemHeight();
        int target = Math.round(position);
        if (!cyclic) {
            // A non-cyclic target stays within 0..size-1.
            target = Math.max(0, Math.min(items.size() - 1, target));
        }
        // Compares in pixels. If the wheel already sits on the target, it reports; otherwise it
        // starts a 200 ms scroll, and scrollRunnable calls settle again at the end. Example: item
        // height 80 and position 2.3 give current 184 and target 160, so it scrolls -24 px.
        int current = Math.round(position * ih);
        if (current != target * ih) {
            scroller.startScroll(0, current, 0, target * ih - current, 200);
            postOnAnimation(scrollRunnable);
            return;
        }
        // Set to the exact integer so that no fractional remainder from the pixel path is left
        // behind.
        position = target;
        int index = indexAt(target);
        selecting = index;
        invalidate();
        if (listener != null) {
            listener.onSelected(index, items.get(index));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the view ignores touches, which also keeps settle and indexAt away from an
        // empty list.
        if (items.isEmpty()) {
            return false;
        }
        // One tracker per gesture, obtained on first use and recycled on UP or CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or snap in progress, so the finger takes over at the
                // current position.
                scroller.forceFinished(true);
                removeCallbacks(scrollRunnable);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down lowers position, bringing earlier items to the centre: a 40 px
                // move at 80 px per item moves position back by 0.5.
                position -= (event.getY() - lastY) / itemHeight();
                lastY = event.getY();
                if (!cyclic) {
                    // Clamped during the drag so the first and last items can't be pulled past the
                    // centre.
                    position = Math.max(0, Math.min(items.size() - 1, position));
                }
                notifySelecting();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 gives pixels per second, the same units as minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    int ih = itemHeight();
                    // Cyclic flings get near-unbounded limits, half of the int extremes;
                    // non-cyclic flings stop at the last item's pixel offset.
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (items.size() - 1) * ih;
                    // Velocity is negated because a downward finger motion scrolls toward smaller
                    // positions, matching the drag sign above.
                    scroller.fling(0, Math.round(position * ih), 0, -velocity, 0, 0, min, max);
                    postOnAnimation(scrollRunnable);
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int ih = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - ih / 2f, getWidth(), centerY - ih / 2f, linePaint);
        canvas.drawLine(0, centerY + ih / 2f, getWidth(), centerY + ih / 2f, linePaint);
        // half = 3 rows on each side, one more than the 2 visible above and below the centre, so
        // items that are partly scrolled in are still drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        // Example: position 4.3 gives first = 1, so the loop covers i = 1..8; items 1 and 8 are
        // more than 3 away from 4.3 and are skipped below.
        int first = (int) Math.floor(position) - half;
        for (int i = first; i <= first + half * 2 + 1; i++) {
            // Non-cyclic indexes outside the list are left blank; an empty list draws only the two
            // lines.
            if (!cyclic && (i < 0 || i >= items.size()) || items.isEmpty()) {
                continue;
            }
            float distance = Math.abs(i - position);
            if (distance > half) {
                continue;
            }
            // 离中心越远字越小、越淡
            textPaint.setTextSize(ih * (0.55f - 0.08f * Math.min(distance, 2)));
            // Only the item within half a row of the centre is drawn in the dark colour.
            textPaint.setColor(distance < 0.5f ? Color.rgb(0x33, 0x33, 0x33) : Color.GRAY);
            // Alpha falls linearly to zero at distance 4: 255 at the centre, 191 at distance 1.
            textPaint.setAlpha((int) (255 * (1 - distance / (half + 1))));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on the row's
            // centre line, instead of resting them on the baseline.
            float y = centerY + (i - position) * ih - (fm.ascent + fm.descent) / 2;
            canvas.drawText(items.get(indexAt(i)), getWidth() / 2f, y, textPaint);
        }
    }

    public interface WheelSelectListener {
        /** 停稳后选中的下标和文字 */
        void onSelected(int index, String item);

        /** 滚动中经过中心的下标和文字 */
        void onSelecting(int index, String item);
    }
}
