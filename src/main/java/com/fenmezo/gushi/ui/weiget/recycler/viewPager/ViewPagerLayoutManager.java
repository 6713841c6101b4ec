/*
 * Pages through items one at a time by attaching a PagerSnapHelper whenever the layout manager
 * joins a RecyclerView, and turns RecyclerView events into ViewPagerListener callbacks. Child
 * attach and detach events come from a listener registered on the RecyclerView. Scroll-idle events
 * ask the snap helper which view settled. The recyclerView field is set on window attach before
 * that listener is added, so the detach callback can read its scroll state. Every callback is
 * skipped while no listener is set.
 */
package com.fenmezo.gushi.ui.weiget.recycler.viewPager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Pages one item at a time by pairing a LinearLayoutManager with the snap helper PagerSnapHelper, and reports
 * page events to a ViewPagerListener.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    /**
     * Created in the constructor and attached to the RecyclerView on every window attach, so
     * flings settle on a single item.
     */
    private PagerSnapHelper snapHelper;
    /**
     * Null until onAttachedToWindow; the detach callback can only run after the assignment,
     * because the listener is added after this field is set.
     */
    private RecyclerView recyclerView;

    /**
     * Optional; each callback checks it for null, so events that happen before setPagerListener
     * are dropped.
     */
    private ViewPagerListener pagerListener;


    public ViewPagerLayoutManager(Context context) {
        // The one-argument LinearLayoutManager constructor lays items out vertically.
        super(context);
        initSnapHelper();
    }


    private void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    /**
     * Fires attach and detach events with the adapter position from getPosition.
     */
    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (pagerListener != null) {
                pagerListener.onPageAttached(view, getPosition(view));
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (pagerListener != null) {
                pagerListener.onPageDetached(view, getPosition(view));

                // With scrolling idle and only one child left, the detaching view is itself
                // reported as selected, with its own position.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getChildCount() == 1) {
                        pagerListener.onPageSelected(view, getPosition(view));
                    }
                }
            }
        }
    };

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        snapHelper.attachToRecyclerView(view);
        this.recyclerView = view;
        // Each attach to the window comes here again, so the listener is added only once.
        recyclerView.removeOnChildAttachStateChangeListener(attachListener);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public void setPagerListener(ViewPagerListener pagerListener) {
        this.pagerListener = pagerListener;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        // onLayoutCompleted runs after each layout pass, so onInitComplete can fire many times,
        // not only for the first layout.
        if (pagerListener != null) {
            pagerListener.onInitComplete();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        //RecyclerView.SCROLL_STATE_IDLE 0-停止滚动，选中
        //RecyclerView.SCROLL_STATE_DRAGGING 1-正在被外部拖拽，一般为用户正在用手指滚动
        //RecyclerView.SCROLL_STATE_SETTLING 2-自动滚动
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // findSnapView returns null when there is no child to snap to, for example with an
            // empty adapter.
            View selectedView = snapHelper.findSnapView(this);
            if (selectedView == null){
                return;
            }
            int selectPosition = getPosition(selectedView);

            // Selection is reported only when exactly one child is laid out, meaning the snap left
            // a single page on screen.
            if (pagerListener != null && getChildCount() == 1) {
                pagerListener.onPageSelected(selectedView, selectPosition);
            }
            // Checked apart from selection: with 10 items, settling on position 9 (10 - 1) fires
            // onScrollToBottom, after onPageSelected if a single child is shown.
            if (pagerListener != null && selectPosition == getItemCount() - 1) {
                pagerListener.onScrollToBottom();
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
