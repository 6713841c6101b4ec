/*
 * Shows local videos in a three-column grid of square-ish cells, each with a thumbnail and a mm:ss
 * duration, and lets at most one cell be marked as selected. The selection is held only in
 * selectedPosition. setSelectedPosition toggles it and redraws every row, each view holder shows
 * its mark by comparing its own position with that field, and getSelectedPath reads the chosen
 * bean's path back out.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.base.BaseListAdapter;
import com.fenmezo.gushi.adapter.base.BaseViewHolder;
import com.fenmezo.gushi.bean.inner.LocalVideoBean;

import app.core.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 类描述:本地视频适配器
 */

public class LocalVideoAdapter extends BaseListAdapter<LocalVideoAdapter.LocalVideoViewHolder, LocalVideoBean> {

    /**
     * -1 means nothing is selected; any other value is an index into the adapter's list.
     */
    private int selectedPosition = -1;

    public LocalVideoAdapter(Context context, ArrayList<LocalVideoBean> list) {
        super(context, list);
    }

    public String getSelectedPath() {
        // While nothing is selected this asks for index -1. Null is returned whenever getItem
        // yields no bean.
        LocalVideoBean videoBean = getItem(selectedPosition);
        return videoBean != null ? videoBean.path : null;
    }

    @Override
    protected LocalVideoViewHolder createViewHolder(View view) {
        return new LocalVideoViewHolder(view);
    }

    public class LocalVideoViewHolder extends BaseViewHolder<LocalVideoBean> {

        private ImageView thumbnailView;
        private TextView durationView;
        private ImageView selectedMark;

        public LocalVideoViewHolder(View view) {
            super(view);
        }

        private String formatDuration(long duration) {
            // Takes milliseconds and truncates to whole seconds. For example, 125900 becomes 125,
            // which gives minute 2, second 5 and the text "02:05". Minutes are not capped, so
            // 6000000 gives "100:00".
            duration /= 1000;
            long minute = duration / 60;
            long second = duration % 60;
            return twoDigits(minute) + ":"  + twoDigits(second);
        }

        private String twoDigits(long time) {
            // Pads single digits only, so 5 becomes "05" and 12 stays "12".
            return time < 10 ? "0" + time : time + "";
        }

        @Override
        public void initViews() {
            thumbnailView = itemView.findViewById(R.id.thumbnail_iv);
            // Uses the shorter screen side so the cell height does not depend on orientation. For
            // example, a shorter side of 1080 minus a 60 px padding gives 1020, and 1020 / 3 gives
            // 340 px.
            int width = Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
            int size = width - ScreenUtil.getDimensionPx(R.dimen.max_init_padding_left);
            size /= 3;
            itemView.getLayoutParams().height = size;

            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The last cell of each row of three gets no right margin, so the three cells and two
            // gaps fit the row.
            if (position % 3 == 2) {
                lp.rightMargin = 0;
            } else {
                lp.rightMargin = ScreenUtil.getDimensionPx(R.dimen.padding_item_1);
            }

            durationView = itemView.findViewById(R.id.duration_tv);
            selectedMark = itemView.findViewById(R.id.selected_mark_iv);

            // The mark is decided here by comparing position with selectedPosition, not in
            // bindData.
            if (position == selectedPosition) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.GONE);
            }
        }

        @Override
        public void bindData(LocalVideoBean bean) {
            if (bean == null) {
                return;
            }

            durationView.setText(formatDuration(bean.duration));
            Bitmap thumbnail = bean.thumbnail;
            if (thumbnail != null) {
                thumbnailView.setImageBitmap(thumbnail);
            } else {
                // Clearing the image when there is no thumbnail keeps a reused cell from showing
                // another video's picture.
                thumbnailView.setImageDrawable(null);
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.local_video_item;
    }

    public void setSelectedPosition(int listPosition) {
        // Negative indexes are ignored, so -1 cannot clear the selection. Passing the selected
        // index a second time clears it instead.
        if (listPosition < 0) {
            return;
        }

        if (listPosition == selectedPosition) {
            this.selectedPosition = -1;
        } else {
            this.selectedPosition = listPosition;
        }

        // Redraws every row because both the old and the new selected cell may need their marks
        // changed.
        notifyDataSetChanged();
    }
}
