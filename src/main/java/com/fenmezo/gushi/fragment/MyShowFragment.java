/*
 * Shows the user's saved pictures in a three-column grid, loaded nine per page through
 * RecordingRequest, and lets each picture be downloaded or shared from a preview dialog. initView
 * creates the presenter and asks for page 1. The presenter answers through the MyShowView
 * callbacks, and showMyShow builds or refreshes the adapter, sets hasMore and syncs the buttons of
 * the parent MyShowTabFragment. The scroll listener asks for the next page when the grid comes to
 * rest at its end. The scroll listener, the view callbacks and onHiddenChanged all read and change
 * the same page, hasMore and adapter fields.
 */
package com.fenmezo.gushi.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.net.ApiClient;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.MyShowAdapter;
import com.fenmezo.gushi.fragment.base.BaseFragment;
import com.fenmezo.gushi.presenter.RecordingRequest;
import com.fenmezo.gushi.bean.response.MyShowBean;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.ImagePreviewDialog;
import com.fenmezo.gushi.ui.dialog.ProgressDialog;
import com.fenmezo.gushi.ui.iview.MyShowView;
import com.fenmezo.gushi.ui.view.XRecyclerView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

import app.core.net.callback.DownloadCallback;

public class MyShowFragment extends BaseFragment implements MyShowView {

    private XRecyclerView recyclerView;

    private MyShowAdapter adapter;
    /**
     * 1-based index of the page last requested. The scroll listener increases it and showEmptyShow
     * resets it to 1.
     */
    private int page = 1;
    /**
     * Becomes false once a response is null or holds fewer than nine items. This stops paging
     * until a full page comes back again.
     */
    private boolean hasMore = true;

    private RecordingRequest presenter;

    private ImagePreviewDialog actionDialog;
    /**
     * The dialog is built on first use and then reused, so its listener is set only once. Each
     * call just passes in the new url and poetryId, and show is skipped if the dialog is already
     * on screen.
     */
    private void showActionDialog(String url, int poetryId) {
        if (actionDialog == null) {
            actionDialog = new ImagePreviewDialog(getContext(), new ImagePreviewDialog.ImageActionListener() {
                @Override
                public void onDownload(String url, int poetryId) {
                    downloadWithPermission(url, poetryId);
                }

                @Override
                public void onShare(int poetryId) {
                    share(poetryId);
                }
            });
        }
        actionDialog.setData(url, poetryId);
        if (!actionDialog.isShowing()) {
            actionDialog.show();
        }
    }


    /**
     * Saves the image to gsEdu/download/pic/poetryId_<id>.png under external storage, so saving
     * the same poem again targets the same path. An empty url returns with no dialog and no
     * request.
     */
    private void downloadPic(String url, int poetryId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final File file = new File(Environment.getExternalStorageDirectory(), "/gsEdu/download/pic/poetryId_" + poetryId + ".png");
        // Parent folders are created first so the download has a directory to write into.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("下载中");
        ApiClient.download(url, file, new DownloadCallback() {
            @Override
            public void onProgress(long bytesRead, long totalSize) {
                // Fraction of the download done, e.g. 512 of 2048 bytes gives 0.25.
                dialog.setProgress(bytesRead * 1.0f / totalSize);
            }


            @Override
            public void onComplete() {
                dialog.dismiss();
                // The scan makes the saved file visible to media apps such as the gallery before
                // the success message appears.
                scanMedia(file);
                showError("保存成功");
            }

            @Override
            public void onError(String errorMessage) {
                dialog.dismiss();
                showError(errorMessage);
            }

            @Override
            public void onStart() {
                dialog.show();
            }
        });
    }

    /**
     * When write-storage permission is missing, it is requested with code 10099. Granting runs the
     * download; refusing shows a message instead.
     */
    private void downloadWithPermission(final String url, final int poetryId) {
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(10099, Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> downloadPic(url, poetryId), () -> showError("存储权限未开启"));
        } else {
            downloadPic(url, poetryId);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_show;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Direction of the most recent scroll movement. Only a downward scroll that comes to rest
        // at the end triggers paging.
        boolean scrolledDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastItemPosition = manager.getItemCount() - 1;
                int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                // All four must hold: the last item is on screen, the user was scrolling down, a
                // first page has already built the adapter, and the last response was a full page.
                if (lastVisibleItemPosition == lastItemPosition && scrolledDown && adapter != null && hasMore) {
                    page ++;
                    loadPage(page);
                    showProgress("", Color.RED);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrolledDown = true;
            } else {
                scrolledDown = false;
            }
        }
    };

    private void loadPage(int page) {
        // Requests nine items per page; showMyShow uses the same count to decide whether more
        // pages exist.
        presenter.loadRecordings(2, page, 9);
    }

    private void scanMedia (File file) {
        if (file == null) return;
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Does nothing unless the host activity is a BaseActivity. Only onStart records anything: it
     * sets shareStarted, which onResume turns into a success message.
     */
    private void share (int poetryId) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).requestShare(3, poetryId, new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    shareStarted = true;
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {

                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }
            });
        }
    }

    @Override
    public void initView(View root) {
        recyclerView = root.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setEmptyView(root.findViewById(R.id.works_empty_tip));
        presenter = new RecordingRequest(this);
        // The first load runs here, so the presenter has to be created before it.
        loadPage(page);
    }

    @Override
    public void showEmptyShow() {
        // Starts over from page 1 and requests it again.
        page = 1;
        loadPage(page);
    }



    @Override
    public void showMyShow(MyShowBean data) {
        popBack();
        // A null response leaves the list as it was and stops paging.
        if (data == null || data.list == null) {
            hasMore = false;
        } else {
            // The adapter is created from whichever response first carries data. Later responses
            // append items when page is above 1 and replace them when page is 1.
            if (adapter == null) {
                adapter = new MyShowAdapter(getContext(), data.list, new MyShowAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, MyShowBean.MyShowBeanItem item) {
                        showActionDialog(item.url, item.poetryId);
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                if (page > 1) {
                    adapter.addItems(data.list);
                } else {
                    adapter.setItems(data.list);
                    hasMore = true;
                }
            }
            // Example: seven items means the last page was reached; nine means another page may
            // follow.
            if (data.list.size() < 9) {
                hasMore = false;
            } else {
                hasMore = true;
            }
        }
        // The parent is cast to MyShowTabFragment. If the list has items, its buttons follow the
        // current selection mode; if it is empty, the buttons are reset and selection mode is
        // left.
        if (adapter != null && adapter.getItemCount() > 0) {
            ((MyShowTabFragment) getParentFragment()).updateButtons(adapter.isSelectionMode());
        } else {
            ((MyShowTabFragment) getParentFragment()).resetButtons();
            if (adapter != null) {
                adapter.exitSelectionMode();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible with an empty or unbuilt list, the current page is
        // reloaded; otherwise only the parent's buttons are refreshed.
        if (!hidden) {
            if (adapter != null && adapter.getItemCount() > 0 ) {
                ((MyShowTabFragment) getParentFragment()).updateButtons(adapter.isSelectionMode());
            } else {
                loadPage(page);
                showProgress("",-1);

            }
        }
    }

    /**
     * Set when a share starts. The next onResume shows a success message once and clears the flag.
     */
    private boolean shareStarted;
    @Override
    public void onResume() {
        super.onResume();
        if (shareStarted) {
            showError("分享成功");
            shareStarted = false;
        }
    }

    /**
     * Gathers the adapter's selected ids as one string. An empty result shows a message; otherwise
     * the ids are passed to presenter.deleteRecording. Nothing happens before the adapter exists.
     */
    public void shareSelected() {
        if (adapter != null) {
            String ids = adapter.getSelectedIds();
            if (TextUtils.isEmpty(ids)) {
                showError("没有选中的照片");
                return;
            }
            presenter.deleteRecording(2, ids);
        }
    }

    /**
     * Puts the adapter into selection mode; has no effect before the first page has loaded.
     */
    public void stopAdapter() {
        if (adapter != null) {
            adapter.enterSelectionMode();
        }
    }

    public void clearSelection () {
        if (adapter != null) {
            adapter.exitSelectionMode();
        }
    }
}
