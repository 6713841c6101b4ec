package com.fenmezo.gushi.ui.weiget.recycler.viewPager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j;

/**
 * Pages one item at a time by pairing a LinearLayoutManager with the snap helper j, and reports
 * page events to a ViewPagerListener.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private j snapHelper;
    private RecyclerView recyclerView;

    private ViewPagerListener pagerListener;


    public ViewPagerLayoutManager(Context context) {
        super(context);
        initSnapHelper();
    }


    private void initSnapHelper() {
        snapHelper = new j();
    }

    /**
     * Fires attach and detach events with the adapter position from h0.
     */
    private RecyclerView.p attachListener = new RecyclerView.p() {
        @Override
        public void a(View view) {
            if (pagerListener != null) {
                pagerListener.onPageAttached(view, h0(view));
            }
        }

        @Override
        public void b(View view) {
            if (pagerListener != null) {
                pagerListener.onPageDetached(view, h0(view));

                // When a page detaches while scrolling is idle and one child is left, that child
                // is reported as selected. This catches a removal that happens without a scroll.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    if (J() == 1) {
                        pagerListener.onPageSelected(view, h0(view));
                    }
                }
            }
        }
    };

    @Override
    public void G0(RecyclerView view) {
        super.G0(view);

        snapHelper.b(view);
        this.recyclerView = view;
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public void setPagerListener(ViewPagerListener pagerListener) {
        this.pagerListener = pagerListener;
    }

    @Override
    public void Y0(RecyclerView.y state) {
        super.Y0(state);

        if (pagerListener != null) {
            pagerListener.onInitComplete();
        }
    }

    @Override
    public void e1(int state) {
        //RecyclerView.SCROLL_STATE_IDLE 0-停止滚动，选中
        //RecyclerView.SCROLL_STATE_DRAGGING 1-正在被外部拖拽，一般为用户正在用手指滚动
        //RecyclerView.SCROLL_STATE_SETTLING 2-自动滚动
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View selectedView = snapHelper.g(this);
            // With no snap target (for example, an empty list), nothing is reported.
            if (selectedView == null){
                return;
            }
            int selectPosition = h0(selectedView);

            // Selection is only reported when exactly one child is laid out, which means the page
            // has fully settled.
            if (pagerListener != null && J() == 1) {
                pagerListener.onPageSelected(selectedView, selectPosition);
            }
            // Reached the last item, for example position 9 of 10 items, which lets the receiver
            // load more.
            if (pagerListener != null && selectPosition == Y() - 1) {
                pagerListener.onScrollToBottom();
            }
        }
    }

    @Override
    public int w1(int dx, RecyclerView.u recycler, RecyclerView.y state) {
        return super.w1(dx, recycler, state);
    }

    @Override
    public int y1(int dy, RecyclerView.u recycler, RecyclerView.y state) {
        return super.y1(dy, recycler, state);
    }
}
