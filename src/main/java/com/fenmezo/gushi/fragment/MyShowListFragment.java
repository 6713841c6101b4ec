/*
 * Shows the user's shared recordings in a three-column grid that loads more items when scrolled to
 * the bottom, and keeps its parent tab's buttons in step with the list. initView creates the
 * RecordingRequest presenter and requests page 1. Results come back through showMyShow, which
 * builds the adapter on the first result and afterwards appends or replaces items. pageIndex,
 * hasMore and loadingMore are shared between the scroll listener and the result callbacks, so only
 * one scroll-triggered request runs at a time. The fragment must be a child of MyShowTabFragment,
 * because showMyShow and onHiddenChanged cast getParentFragment to that type.
 */
package com.fenmezo.gushi.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.MyShowBean;
import com.fenmezo.gushi.adapter.MyShowCoverAdapter;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.presenter.RecordingRequest;
import com.fenmezo.gushi.ui.activity.VideoShowDetailActivity;
import com.fenmezo.gushi.ui.iview.MyShowView;
import com.fenmezo.gushi.ui.view.XRecyclerView;

/**
 * 我的共享 视频列表
 */
public class MyShowListFragment extends BaseFragment implements MyShowView {

    private XRecyclerView recyclerView;
    private MyShowCoverAdapter adapter;
    /**
     * 1-based page of the latest request. The scroll listener raises it before asking for more,
     * and showEmptyShow sets it back to 1.
     */
    private int pageIndex = 1;

    private RecordingRequest presenter;
    /**
     * Set to false when a result has fewer than 9 items or no list, which stops further scroll
     * loads until a full page arrives.
     */
    private boolean hasMore = true;
    /**
     * Set before a scroll-triggered request and cleared in showMyShow and onRequestFailed, so a
     * second request cannot start while one is pending.
     */
    private boolean loadingMore = false;

    private void loadPage(int index) {
        // The third argument, 9, is the same count that showMyShow compares against to decide
        // whether another page may exist. The leading 4 is passed unchanged, as in
        // deleteRecording.
        presenter.loadRecordings(4, index, 9);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_show_list;
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_cover);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setEmptyView(view.findViewById(R.id.no_video));

        presenter = new RecordingRequest(this);
        loadPage(pageIndex);
        showProgress("", Color.RED);
    }

    @Override
    public void showEmptyShow() {
        // Going back to page 1 makes showMyShow replace the adapter's items with setItems instead
        // of appending them.
        pageIndex = 1;
        loadPage(pageIndex);
    }

    /**
     * 删除选中的视频
     */
    public void deleteSelected() {
        if (null != adapter) {
            String ids = adapter.getSelectedIds();
            // A null or empty id string from the adapter means nothing is selected, so the user
            // gets a message and no request is sent.
            if (TextUtils.isEmpty(ids)) {
                showError("请先选择要删除的视频");
                return;
            }
            presenter.deleteRecording(4, ids);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Holds the direction of the latest onScrolled call, so reaching the end by scrolling back
        // up does not trigger a load.
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Example: with 18 items loaded, a load happens only when position 17 is visible,
            // scrolling has stopped and the last movement had dy > 0.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            //当滑动到底部，且是移动的动作时，获取数据
            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && scrollingDown) {
                // A null adapter means the first result has not arrived yet. hasMore and
                // loadingMore block requests past the last page and duplicate requests.
                if (adapter != null && hasMore && !loadingMore) {
                    loadingMore = true;
                    pageIndex++;
                    loadPage(pageIndex);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
        }
    };

    @Override
    public void onRequestFailed(int requestType, String msg) {
        // The flag is cleared before the base handling so the next scroll to the bottom can try
        // again.
        loadingMore = false;
        super.onRequestFailed(requestType, msg);
    }

    @Override
    public void showMyShow(MyShowBean bean) {
        popBack();
        loadingMore = false;
        if (null != bean && null != bean.list) {

            // The first non-null list creates the adapter. Tapping a cover opens
            // VideoShowDetailActivity with that item's url, cover, poetryId and id, plus type 2.
            if (null == adapter) {
                adapter = new MyShowCoverAdapter(getContext(), bean.list, new MyShowCoverAdapter.CoverClickListener() {
                    @Override
                    public void onCoverClick(View view, MyShowBean.MyShowBeanItem item) {
                        Intent intent = new Intent(getActivity(), VideoShowDetailActivity.class);
                        intent.putExtra("url", item.url);
                        intent.putExtra("cover", item.cover);
                        intent.putExtra("poetryId", item.poetryId);
                        intent.putExtra("id", item.id);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                // For later results, a page above 1 is appended and page 1 replaces the whole
                // list, as after showEmptyShow.
                if (pageIndex > 1) {
                    adapter.addItems(bean.list);
                } else {
                    adapter.setItems(bean.list);
                }
            }

            // Example: a result of 9 items keeps paging on, while a result of 4 items marks the
            // last page.
            if (bean.list.size() < 9) {
                hasMore = false;
            } else {
                hasMore = true;
            }
        } else {
            hasMore = false;
        }

        // If the list has items, the parent shows either the manage button or the cancel and
        // delete buttons, depending on selection mode. If it is empty, the parent hides all three
        // buttons and the adapter leaves selection mode.
        if (null != adapter && adapter.getItemCount() > 0) {
            ((MyShowTabFragment) getParentFragment()).updateButtons(adapter.isSelectionMode());
        } else {
            ((MyShowTabFragment) getParentFragment()).resetButtons();
            if (null != adapter) {
                adapter.exitSelectionMode();
            }
        }
    }

    public void clearList() {
        if (null != adapter) {
            adapter.exitSelectionMode();
        }
    }

    public void pauseList() {
        if (null != adapter) {
            adapter.enterSelectionMode();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, an empty or unbuilt list reloads the current
        // pageIndex. Otherwise only the parent's buttons are updated.
        if (!hidden) {
            if (null != adapter && adapter.getItemCount() > 0) {
                ((MyShowTabFragment) getParentFragment()).updateButtons(adapter.isSelectionMode());
            } else {
                loadPage(pageIndex);
                showProgress("", ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
