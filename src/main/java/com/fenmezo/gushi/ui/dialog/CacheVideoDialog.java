/*
 * Shows the download manager's task list in a three-column grid inside a full-screen dialog and
 * lets the user select entries and delete them. Each show() reloads the tasks from
 * DownloadManager. It creates the DownloadListAdapter on first use and only swaps its items
 * afterwards, then resets the adapter to no selection and out of edit mode. tv_cancel and
 * tv_select_all toggle the adapter's edit mode and swap which buttons are visible. tv_delete opens
 * a reused confirmation dialog whose confirm path deletes the selected entries through the
 * adapter.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core.util.LogUtil;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.DownloadListAdapter;
import com.fenmezo.gushi.ui.view.XRecyclerView;
import com.gushi.downloader_m3u8.DownloadManager;

import java.util.ArrayList;

/**
 * 展示, 多选删除的缓存视频列表
 */
public class CacheVideoDialog extends BaseDialog implements View.OnClickListener {
    private XRecyclerView recyclerView;
    private DownloadListAdapter adapter;
    private ImageView closeButton;
    private TextView cancelButton;
    private TextView deleteButton;
    private TextView selectAllButton;
    /**
     * Handed to the adapter when it is created, so item clicks go straight to the caller.
     */
    private DownloadListAdapter.OnVideoClickListener listener;
    /**
     * Holds rv_content. It is made visible when the task list is non-empty and hidden when it is
     * empty; the grid's own empty view is ll_empty, set in initView.
     */
    private RelativeLayout emptyLayout;

    public CacheVideoDialog(Context context, DownloadListAdapter.OnVideoClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_cache_download_list;
    }

    @Override
    protected void initView() {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        recyclerView = findViewById(R.id.rcv_download_list);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);
        // XRecyclerView gets ll_empty as the view to show when the grid has nothing to display.
        recyclerView.setEmptyView(findViewById(R.id.ll_empty));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        emptyLayout = findViewById(R.id.rv_content);
        cancelButton = findViewById(R.id.tv_cancel);
        // OR-ing in UNDERLINE_TEXT_FLAG underlines the text while keeping the paint's existing
        // flags; the next two buttons get the same treatment.
        cancelButton.getPaint().setFlags(cancelButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        cancelButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.tv_delete);
        deleteButton.getPaint().setFlags(deleteButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        deleteButton.setOnClickListener(this);
        selectAllButton = findViewById(R.id.tv_select_all);
        selectAllButton.getPaint().setFlags(selectAllButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        selectAllButton.setOnClickListener(this);
        closeButton = findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);
        RelativeLayout.LayoutParams closeLp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // Negative left and bottom margins of one _4 dimension each push the close button past its
        // laid-out position.
        closeLp.setMargins(-ScreenUtil.getDimensionPx(R.dimen._4), 0, 0, -ScreenUtil.getDimensionPx(R.dimen._4));
    }


    /**
     * Created lazily on the first delete request and reused after that, so its listener works on
     * this dialog's adapter and emptyLayout.
     */
    private MessageDialog2 confirmDialog;

    private void showConfirmDialog() {
        // While the confirmation is already on screen only its message is refreshed, so it is
        // never shown twice.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.setMessage("\u786e\u5b9a\u5220\u9664\u7f13\u5b58\u89c6\u9891\u5417\uff1f");
        } else {
            if (confirmDialog == null) {
                confirmDialog = new MessageDialog2(
                        getContext(), new MessageDialog2.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        // rv_content is hidden only when deleteSelected reports success and the
                        // adapter is left with no items, either null or size 0.
                        if (adapter.deleteSelected()) {
                            if (adapter.getItems() == null || adapter.getItems().size() <= 0) {
                                emptyLayout.setVisibility(View.GONE);
                            }
                        }
                        // 为了关闭此对话框
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            confirmDialog.setMessage("\u786e\u5b9a\u5220\u9664\u7f13\u5b58\u89c6\u9891\u5417\uff1f");
            confirmDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel :
            {
                // tv_cancel puts the adapter into edit mode and replaces itself with the
                // select-all and delete buttons.
                adapter.enterEditMode();
                cancelButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
            break;

            case R.id.tv_select_all :
            {
                // tv_select_all does the reverse: it leaves edit mode and restores tv_cancel as
                // the only visible action.
                adapter.exitEditMode();
                selectAllButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            }
            break;

            case R.id.tv_delete : // 删除
            {
                // With nothing selected, a toast appears instead of the confirmation.
                if (adapter.getSelectedCount() > 0) {
                    showConfirmDialog();
                } else {
                    showToast("\u672a\u9009\u62e9\u8981\u5220\u9664\u7684\u89c6\u9891");
                }
            }
            break;

            case R.id.tv_close : {
                dismiss();
            }
            break;
        }
    }

    @Override
    public void show() {
        // The list is fetched fresh on every show, so tasks added or removed elsewhere appear the
        // next time the dialog opens.
        DownloadManager mgr = DownloadManager.getInstance();
        ArrayList list = (ArrayList) mgr.getTaskList();
        LogUtil.log("wys", "[show] list:" + list.size());

        if (list != null && list.size() > 0) {
            // A non-empty list shows the content and resets the buttons to the non-edit state,
            // with only tv_cancel visible.
            emptyLayout.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        // The adapter is bound to the grid once; later shows only replace its items.
        if (adapter == null) {
            adapter = new DownloadListAdapter(getContext(), list, listener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
        }
        // Selection is cleared and edit mode is left on every show, so marks from a previous
        // opening don't carry over.
        adapter.clearSelection();
        adapter.exitEditMode();
        super.show();
    }
}
