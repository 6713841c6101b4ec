/*
 * Callbacks that ViewPagerLayoutManager fires when layout completes, when pages attach, detach or
 * get selected, and when the last item is reached.
 */
package com.fenmezo.gushi.ui.weiget.recycler.viewPager;

import android.view.View;

public interface ViewPagerListener {
    /**
     * 初始化完成时的监听
     */
    void onInitComplete();

    /**
     * 子视图附加到窗口时的监听
     */
    void onPageAttached(View itemView, int position);

    /**
     * 选中时的监听
     */
    void onPageSelected(View itemView, int position);

    /**
     * 子视图从窗口移除时的监听
     */
    void onPageDetached(View itemView, int position);

    /**
     * 滑动到底部
     */
    void onScrollToBottom();
}
