/*
 * Lists ListenMapItemBean names inside book-title marks, sizing each row to the screen with a
 * width ratio computed once in the constructor. setSelectedPosition stores one highlighted index
 * and redraws the list, and the holder compares its position with that index to pick the text
 * color.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.base.BaseListAdapter;
import com.fenmezo.gushi.adapter.base.BaseViewHolder;
import com.fenmezo.gushi.bean.response.ListenMapBean;
import app.core.util.ScreenUtil;

import java.util.ArrayList;

public class ListenMapAdapter extends BaseListAdapter<ListenMapAdapter.ListenMapViewHolder, ListenMapBean.ListenMapItemBean> {

    private float scale;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public ListenMapAdapter(Context context, ArrayList<ListenMapBean.ListenMapItemBean> datas) {

        super(context, datas);

        // Ratio of the screen width to ScreenUtil.scaleForScreen(1560). The row height, text size
        // and padding below are screen-scaled base values multiplied by it, so a ratio of 1 leaves
        // them exactly as scaleForScreen returns them.
        scale = ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560);
    }

    @Override
    protected int getItemLayoutId() {

        return R.layout.item_listen_map;
    }

    @Override
    protected ListenMapViewHolder createViewHolder(View itemView) {

        return new ListenMapViewHolder(itemView);
    }

    public void setSelectedPosition(int position) {

        selectedPosition = position;

        notifyDataSetChanged();
    }

    public class ListenMapViewHolder extends BaseViewHolder<ListenMapBean.ListenMapItemBean> {

        private TextView nameText;

        public ListenMapViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void initViews() {

            nameText = itemView.findViewById(R.id.name);

            // The item view must already carry RecyclerView.LayoutParams here, or the cast fails;
            // only the height is changed.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            params.height = (int) (ScreenUtil.scaleForScreen(100) * scale);

            nameText.getPaint().setTextSize(ScreenUtil.scaleForScreen(30) * scale);

            int padding = (int) (ScreenUtil.scaleForScreen(18) * scale);

            nameText.setPadding(padding, 0, padding, 0);

            if (position == selectedPosition) {
                // The first color is used for the row equal to selectedPosition; every other row
                // gets the second.
                nameText.setTextColor(Color.parseColor("#FF881F"));
            } else {
                nameText.setTextColor(Color.parseColor("#A77A3D"));
            }
        }

        @Override
        public void bindData(ListenMapBean.ListenMapItemBean itemBean) {

            nameText.setText("《" + itemBean.getName() + "》");
        }
    }
}
