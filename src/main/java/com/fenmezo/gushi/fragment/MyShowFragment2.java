/*
 * Shows the user's recorded videos as a three-column grid that loads nine items per page and adds
 * the next page when the user scrolls to the end. initView starts the first request, and
 * RecordingRequest answers through showMyShow or onRequestFailed. page, hasMore and loadingMore
 * are shared between those callbacks and the scroll listener, so at most one next-page request is
 * sent at a time. After each result the parent MyShowTabFragment is told whether to show its
 * selection buttons or reset them, which requires this fragment to be hosted inside that parent.
 */
package com.fenmezo.gushi.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.MyShowCoverAdapter;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.presenter.RecordingRequest;
import com.fenmezo.gushi.bean.response.MyShowBean;
import com.fenmezo.gushi.ui.activity.VideoShowDetailActivity;
import com.fenmezo.gushi.ui.iview.MyShowView;
import com.fenmezo.gushi.ui.view.XRecyclerView;

public class MyShowFragment2 extends BaseFragment implements MyShowView {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_show_v3;
    }

    /**
     * Gets an empty view for the no-videos tip; the adapter is only set once the first non-null
     * list arrives.
     */
    private XRecyclerView recyclerView;
    private MyShowCoverAdapter adapter;
    private RecordingRequest myShowPresenter;
    /**
     * One-based index of the last page requested; the scroll listener raises it before the request
     * is sent.
     */
    private int page = 1;
    /**
     * Cleared when a response has fewer than nine items or no list, which stops any further page
     * loads from scrolling.
     */
    private boolean hasMore = true;
    /**
     * Set when a next-page request is sent and cleared by either callback, so repeated idle scroll
     * events cannot stack requests for the same page.
     */
    private boolean loadingMore = false;

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.my_show_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setEmptyView(view.findViewById(R.id.no_show_tip));
        myShowPresenter = new RecordingRequest(this);
        // The first request is sent before the progress indicator is shown; showMyShow calls
        // popBack first when the answer arrives.
        loadPage(page);
        showProgress("", Color.RED);
    }

    private void loadPage(int pageIndex){
        // The page size of 9 here must match the size check in showMyShow, which uses a short page
        // to detect the end of the list.
        myShowPresenter.loadRecordings(3,pageIndex,9);
    }

    @Override
    public void showEmptyShow() {
        // Resets to the first page, so the next showMyShow replaces the adapter's items instead of
        // appending them.
        page = 1;
        loadPage(page);
    }

    public void deleteSelected() {
        if (adapter != null) {
            String selectedIds = adapter.getSelectedIds();
            // An empty selection only shows an error and sends no delete request; nothing happens
            // at all if no list has loaded yet.
            if (TextUtils.isEmpty(selectedIds)) {
                showError("没有选中的视频");
            }else {
                myShowPresenter.deleteRecording(3, selectedIds);
            }
        }
    }

    @Override
    public void onRequestFailed(int requestType, String msg) {
        // Clearing the flag lets the next idle scroll at the end try again.
        loadingMore = false;
        super.onRequestFailed(requestType, msg);
    }

    @Override
    public void showMyShow(MyShowBean myShowBean) {
        popBack();
        loadingMore = false;
        if (myShowBean != null && myShowBean.list != null) {
            // The first non-null list creates the adapter; later results append on pages above 1
            // and replace the items when page is back at 1.
            if (adapter == null) {
                adapter = new MyShowCoverAdapter(getContext(), myShowBean.list, new MyShowCoverAdapter.CoverClickListener() {
                    @Override
                    public void onCoverClick(View v, MyShowBean.MyShowBeanItem item) {
                        Intent intent = new Intent(getActivity(), VideoShowDetailActivity.class);
                        intent.putExtra("url", item.url);
                        intent.putExtra("cover", item.cover);
                        intent.putExtra("poetryId", item.poetryId);
                        intent.putExtra("id", item.id);
                        intent.putExtra("type",1);
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                if (page > 1) {
                    adapter.addItems(myShowBean.list);
                } else {
                    adapter.setItems(myShowBean.list);
                }
            }

            // A full page keeps loading enabled: 9 items gives hasMore true, while 5 items gives
            // false, because the server had nothing more to fill the page.
            if (myShowBean.list.size() < 9){
                hasMore = false;
            }else {
                hasMore = true;
            }

        }else {
            hasMore = false;
        }

        // The parent's buttons follow the adapter state; with no items, selection mode is also
        // left so an empty grid is never in selection mode.
        if (adapter != null && adapter.getItemCount() > 0) {
            ((MyShowTabFragment) (getParentFragment())).updateButtons(adapter.isSelectionMode());
        } else {
            ((MyShowTabFragment) (getParentFragment())).resetButtons();
            if (adapter != null){
                adapter.exitSelectionMode();
            }

        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Direction of the latest onScrolled event; only a downward final scroll counts as
        // reaching the end.
        boolean scrolledDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Example: with nine items loaded, the last visible position 8 equals 9 - 1, so
                // page becomes 2 once scrolling stops, provided the last move was downward, a list
                // has loaded, more pages exist and no load is running.
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1
                        && scrolledDown && adapter != null && hasMore && !loadingMore) {
                    loadingMore = true;
                    page += 1;
                    loadPage(page);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //大于0表示向下滑动
            if (dy > 0) {
                scrolledDown = true;
            } else {
                scrolledDown = false;
            }
        }
    };

    /**
     * Leaves selection mode on the adapter; does nothing before the first list has loaded.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.exitSelectionMode();
        }
    }

    /**
     * Despite its name, this puts the adapter into selection mode; it does nothing before the
     * first list has loaded.
     */
    public void pausePlayers() {
        if (adapter != null) {
            adapter.enterSelectionMode();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, a fragment with items only resyncs the parent's buttons; an empty one
        // reloads the current page and shows progress.
        if (!hidden) {
            if (adapter != null && adapter.getItemCount() > 0) {
                ((MyShowTabFragment) (getParentFragment())).updateButtons(adapter.isSelectionMode());
            } else {
                loadPage(page);
                showProgress("",-1);
            }
        }
    }
}
