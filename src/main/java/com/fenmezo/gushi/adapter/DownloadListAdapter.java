/*
 * Shows cached download tasks in a three-column grid with a title, cover, file size and, in edit
 * mode, a check mark. Each row is bound through BaseListAdapter, which sets the holder's position
 * before initViews and bindData run. initViews sets margins from that position, and bindData reads
 * the shared inEditMode flag and selectedItems list. Tapping a cover either toggles the task in
 * selectedItems or, outside edit mode, passes its file path to the listener. deleteSelected
 * removes the chosen tasks from the shown list and hands the same tasks to DownloadManager for
 * deletion.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.util.ImageLoader;
import app.core.util.ScreenUtil;
import com.fenmezo.gushi.adapter.base.BaseListAdapter;
import com.fenmezo.gushi.adapter.base.BaseViewHolder;
import com.fenmezo.gushi.ui.view.XRoundImageView;
import com.bumptech.glide.Glide;
import com.gushi.downloader_m3u8.DownloadManager;
import com.gushi.downloader_m3u8.DownloadTask;
import com.fenmezo.gushi.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 *    desciption:缓存列表
 */


public class DownloadListAdapter extends BaseListAdapter<DownloadListAdapter.DownloadViewHolder, DownloadTask> {
    /**
     * Receives the file path of a tapped cover outside edit mode; it is called without a null
     * check, so it must be non-null.
     */
    private OnVideoClickListener listener;
    /**
     * Tasks chosen in edit mode; membership is tested with contains and remove, so matching
     * follows DownloadTask's equals.
     */
    private ArrayList<DownloadTask> selectedItems = new ArrayList<>();
    private boolean inEditMode;//是否处于编辑模式


    public DownloadListAdapter(Context context, ArrayList<DownloadTask> list, OnVideoClickListener listener) {
        super(context, list);
        this.listener = listener;
    }


    /**
     * Only empties the list; no rows are redrawn here, so callers must refresh the view themselves
     * if check marks are showing.
     */
    public void clearSelection() {
        selectedItems.clear();
    }

    /**
     * 批量删除本地缓存视频
     */
    public boolean deleteSelected() {
        // Returns false when nothing is selected or there is no item list. Otherwise the visible
        // list is updated first, and the selection is cleared only after deleteTasks has been
        // given the same list object.
        if (selectedItems.isEmpty()) return false;
        if (getItems() != null) {
            getItems().removeAll(selectedItems);
            notifyDataSetChanged();
            DownloadManager.getInstance().deleteTasks(selectedItems);
            clearSelection();
            return true;
        }
        return false;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }


    @Override
    protected int getItemLayoutId() {
        // Resource id of the single row layout that BaseListAdapter inflates for every task.
        return 2131427476;
    }

    @Override
    protected DownloadViewHolder createViewHolder(View parent) {
        return new DownloadViewHolder(parent);
    }

    public class DownloadViewHolder extends BaseViewHolder<DownloadTask>  implements View.OnClickListener {
        private TextView titleView;
        private XRoundImageView thumbView;
        private TextView sizeView;
        private ImageView checkView;


        public DownloadViewHolder(View parent) {
            super(parent);
        }

        @Override
        public void initViews() {
            //标题
            titleView = itemView.findViewById(R.id.tv_name);
            //缩略图
            thumbView = itemView.findViewById(R.id.iv_cacheItem);
            // Only the cover listens through this holder; clicks elsewhere on the row go to
            // BaseListAdapter's item listener.
            thumbView.setOnClickListener(this);
            //选中按钮
            checkView = itemView.findViewById(R.id.iv_edit_check);
            //文件大小
            sizeView = itemView.findViewById(R.id.tv_downloadSize);

            // initViews runs on every bind, so margins are recomputed for the row's current
            // position. The column is position % 3: for example position 7 gives 1, the middle
            // column, which keeps a right margin, while position 8 gives 2 and has its right
            // margin set to zero.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.topMargin = ScreenUtil.getDimensionPx(2131100538);
            //设置条目左右参数
            switch (position % 3) {
                case 0:
                    //第一列
                    params.rightMargin = ScreenUtil.getDimensionPx(2131100482);
                    break;
                case 1:
                    params.rightMargin = ScreenUtil.getDimensionPx(2131100482);
                    break;
                default:
                    //第三列
                    params.rightMargin = 0;
                    break;

            }

        }

        @Override
        public void bindData(DownloadTask item) {
            if (item != null) {
                //名称规则：
                //audio类型名称：name.mp3
                //video类型名称：name.mp4
                //name+文件格式名
                String fileName= item.getFileName();
                // Drops the extension by cutting at the last dot, so "story.mp3" becomes "story".
                if (!TextUtils.isEmpty(fileName)){
                    //截取文件名
                    fileName = fileName.substring(0,fileName.lastIndexOf("."));

                }

                titleView.setText( fileName);
                Glide.with(context).load(item.getCoverUrl())
                        .into(thumbView);

                long fileSize = item.getFileSize();
                sizeView.setText(formatFileSize(fileSize));

                // The check icon follows inEditMode and selectedItems, so a full or single-row
                // refresh is enough to update it after either one changes.
                if (inEditMode) {//编辑状态
                    checkView.setVisibility(View.VISIBLE);
                    //选择状态
                    if (selectedItems.contains(item)){

                       ImageLoader.loadResIdInContext(context,2131493113,checkView);
                    }else {
                     //不选择
                        ImageLoader.loadResIdInContext(context,2131493112,checkView);
                    }
                } else {
                    checkView.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public void onClick(View v) {
           int viewId = v.getId();
           if (viewId == R.id.iv_cacheItem){
               // position is the value BaseListAdapter set at the last bind, so notifyItemChanged
               // redraws only this row with its new check state.
               if (inEditMode){
                   //编辑状态
                   if (selectedItems.contains(getItem(position))){
                       //包含，就移除
                           selectedItems.remove(getItem(position));
                   }else {
                       //不包含就加到里面
                       selectedItems.add(getItem(position));
                   }
                   //当前位置刷新
                   notifyItemChanged(position);

               }else {
                   //播放缓存的视频
                   listener.onVideoClick(getItem(position).getFilePath());
               }
           }
        }
    }


    //进入编辑模式
    public void enterEditMode() {
        // The early return skips a needless full refresh; otherwise every visible row rebinds so
        // the check icons appear.
        if (inEditMode) return;
        inEditMode = true;
        notifyDataSetChanged();
    }


    //退出编辑模式
    public void exitEditMode() {
        // The selection is kept when leaving edit mode; call clearSelection to drop it.
        if (!inEditMode) return;
        inEditMode = false;
        notifyDataSetChanged();
    }


    public interface OnVideoClickListener {
        void onVideoClick(String filePath);
    }


    //文件大小格式化
    private static String formatFileSize(long fileS) {//传入的是B
        // Units step by 1024: below 1024 bytes, below 1024², below 1024³, otherwise GB. For
        // example, 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.50KB". The "#.00" pattern
        // always prints two decimals, so 512 bytes gives "512.00B". Zero returns "0B" directly.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS==0) {
            return "0B";
        }else if (fileS < 1024) {
            //小于1KB
            fileSizeString = df.format((float) fileS) + "B";
        } else if (fileS < 1048576) {
            //大于1KB，小于1MB
            fileSizeString = df.format((float) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            //大于1MB，小于1GB
            fileSizeString = df.format((float) fileS / 1048576) + "MB";
        } else {
            //大于1GB
            fileSizeString = df.format((float) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

}
