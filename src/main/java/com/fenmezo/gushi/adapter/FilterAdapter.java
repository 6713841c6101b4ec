/*
 * Lists filters in a RecyclerView as preview thumbnails, marks one as selected, and passes the
 * chosen filter's PROGRAM to a listener. The first and last rows get their own head and foot
 * layouts through getItemViewType and onCreateViewHolder, and every other row uses the title
 * layout. Selection lives in selectedIndex: a click sets it, notifyDataSetChanged rebinds every
 * row so only that row shows its mark, and resetSelection moves it back to the first row without
 * calling the listener.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.inner.FilterBean;
import com.fenmezo.gushi.ui.view.RoundImageView;
import com.callerex.mediarecorder.shader.PROGRAM;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {

    private List<FilterBean> filters;
    /**
     * Index of the row that shows the selection mark; it starts at 0, so the first filter is
     * marked before any click.
     */
    private int selectedIndex = 0;
    private Context context;
    private OnFilterSelectedListener listener;

    public FilterAdapter(Context context, List<FilterBean> filters, OnFilterSelectedListener listener) {

        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    public void resetSelection() {

        selectedIndex = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // A null list gives zero rows, so the other callbacks never index into it.
        return filters == null ? 0 : filters.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is tested first, so a one-item list gets the head type rather than the foot
        // type. Types 1, 2 and 0 map to the head, foot and title layouts in onCreateViewHolder.
        if (position == 0) {
            return 1;
        } else if (position == filters.size() - 1) {
            return 2;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FilterViewHolder viewHolder = (FilterViewHolder) holder;

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position captured at bind time becomes the selection. Notifying the whole
                // data set then rebinds each row, which hides the old mark and shows the new one.
                selectedIndex = position;

                notifyDataSetChanged();

                if (listener != null) {
                    listener.onFilterSelected(filters.get(position).getProgram());
                }
            }
        });

        viewHolder.previewImage.setImageResource(filters.get(position).getPreviewId());

        if (position == selectedIndex) {
            viewHolder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so rows keep their size when the
            // selection moves.
            viewHolder.selectedMark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RelativeLayout titleLayout = (RelativeLayout) View.inflate(context, R.layout.item_filter_title, null);

        RelativeLayout headLayout = (RelativeLayout) View.inflate(context, R.layout.item_filter_head, null);

        RelativeLayout footLayout = (RelativeLayout) View.inflate(context, R.layout.item_filter_foot, null);

        if (viewType == 1) {
            return new FilterViewHolder(headLayout);
        } else if (viewType == 2) {
            return new FilterViewHolder(footLayout);
        } else {
            return new FilterViewHolder(titleLayout);
        }
    }

    /**
     * Caches the views of one row. Each of the three item layouts must contain select_mark, stroke
     * and preview, with stroke and preview being RoundImageView, or the lookups and casts here
     * fail.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout; // 外层布局
        ImageView selectedMark; // 选中标记
        RoundImageView strokeImage; // 圆形外框
        RoundImageView previewImage; // 中间预览图

        public FilterViewHolder(View itemView) {

            super(itemView);

            itemLayout = (RelativeLayout) itemView;

            selectedMark = itemLayout.findViewById(R.id.select_mark);

            strokeImage = itemLayout.findViewById(R.id.stroke);
            strokeImage.setStrokeColor(android.R.color.transparent);

            previewImage = itemLayout.findViewById(R.id.preview);

            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            previewImage.setStrokeColor(android.R.color.transparent);
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(PROGRAM prog);
    }
}
