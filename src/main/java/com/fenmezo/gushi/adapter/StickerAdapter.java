/*
 * Lists stickers with a preview image and puts a check mark on the selected one, tracked by the
 * single index selectedIndex. The first and last positions get their own view types and layouts. A
 * tap stores the row's position as selected, redraws all rows so only that row shows the check,
 * and reports the sticker's id and image resource to the listener. clearSelection moves the check
 * back to the first sticker.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.inner.StickerBean;
import com.fenmezo.gushi.ui.view.RoundImageView;

import java.util.List;

/**
 * 贴图列表适配器
 *
 */
public class StickerAdapter extends RecyclerView.Adapter {

    /***
     * 列表元素的点击监听接口
     */
    public interface OnStickerClickListener{
        /***
         * 替换掉已选择贴纸
         * @param stickerId 贴纸的id
         * @param imgSticker 具体的贴纸图片资源文件id
         */
        void onStickerSelected(int stickerId, int imgSticker);
    }

    private Context context;
    private List<StickerBean> stickers;
    /**
     * Starts at 0, so the first sticker is shown as checked before any tap.
     */
    private int selectedIndex = 0; // 当前所选贴图索引
    private StickerAdapter.OnStickerClickListener listener;//回调监听

    /**
     * 列表构造器
     */
    public StickerAdapter(Context context, List<StickerBean> stickers,StickerAdapter.OnStickerClickListener listener) {
        this.context = context;
        this.stickers = stickers;
        this.listener = listener;
    }

    /**
     * 重置所选贴图为第一项
     */
    public void clearSelection() {
        this.selectedIndex = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a one-item list gets type 1 rather than 2. With 4
        // stickers the types are 1, 0, 0, 2.
        if (position == 0) {
            // 第一项
            return 1;
        } else if (position == stickers.size() - 1) {
            // 最后一项
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StickerAdapter.StickerViewHolder stickerViewHolder = (StickerAdapter.StickerViewHolder) holder;
        // The listener captures this bind's position; because every tap calls
        // notifyDataSetChanged, visible rows are rebound and get fresh listeners.
        stickerViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                notifyDataSetChanged();
                // The listener may be null; the selection still updates without it.
                if(listener != null){
                    listener.onStickerSelected(stickers.get(position).getId(),stickers.get(position).getImgSticker());
                }
            }
        });

        stickerViewHolder.previewImage.setImageDrawable(context.getResources()
                .getDrawable(stickers.get(position).getPreviewId()));//设置预览图

        // INVISIBLE rather than GONE keeps the icon's space, so rows stay the same size whether
        // checked or not.
        if (position == selectedIndex) {
            stickerViewHolder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            stickerViewHolder.checkedIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout layout = (RelativeLayout) View.inflate(context, 2131427463, null);
        RelativeLayout layout_first = (RelativeLayout) View.inflate(context, 2131427464, null);
        RelativeLayout layout_final = (RelativeLayout) View.inflate(context, 2131427465, null);
        // These viewType values match getItemViewType: 1 is the first layout, 2 the last, and
        // anything else the middle layout.
        if (viewType == 1) {
            return new StickerViewHolder(layout_first);
        } else if (viewType == 2) {
            return new StickerViewHolder(layout_final);
        } else {
            return new StickerViewHolder(layout);
        }
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        RoundImageView previewImage;//预览图
        RoundImageView borderImage;
        ImageView checkedIcon;

        public StickerViewHolder(View itemView) {
            super(itemView);
            // The inflated root must be a RelativeLayout, since it is cast here and used as the
            // click target.
            itemLayout = (RelativeLayout) itemView;
            checkedIcon = itemLayout.findViewById(R.id.iv_sticker_select);
            previewImage = itemLayout.findViewById(R.id.rv_sticker_icon);
            borderImage = itemLayout.findViewById(R.id.rv_sticker_border);
            // Both round images get a transparent stroke, and previews are scaled to fit inside
            // without cropping.
            borderImage.setStrokeColor(android.R.color.transparent);
            previewImage.setStrokeColor(android.R.color.transparent);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }
}
