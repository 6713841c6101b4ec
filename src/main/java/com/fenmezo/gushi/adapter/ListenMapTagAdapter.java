/*
 * Lists ListenMapItemBean names as tags on top of BaseListAdapter. Each name is set between the
 * two escaped characters, and the background is chosen by the item's type.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.base.BaseListAdapter;
import com.fenmezo.gushi.adapter.base.BaseViewHolder;
import com.fenmezo.gushi.bean.response.ListenMapBean;

import java.util.ArrayList;

public class ListenMapTagAdapter extends BaseListAdapter<ListenMapTagAdapter.ListenMapTagViewHolder, ListenMapBean.ListenMapItemBean> {

    public ListenMapTagAdapter(Context context, ArrayList<ListenMapBean.ListenMapItemBean> datas) {

        super(context, datas);
    }

    @Override
    protected int getItemLayoutId() {

        return R.layout.item_listen_map_tag;
    }

    @Override
    protected ListenMapTagViewHolder createViewHolder(View itemView) {

        return new ListenMapTagViewHolder(itemView);
    }

    public class ListenMapTagViewHolder extends BaseViewHolder<ListenMapBean.ListenMapItemBean> {

        private LinearLayout background;
        private TextView nameText;

        public ListenMapTagViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void initViews() {

            // Both views are looked up once per holder; bindData only changes their text and
            // background.
            background = itemView.findViewById(R.id.background);

            nameText = itemView.findViewById(R.id.tag_name);
        }

        @Override
        public void bindData(ListenMapBean.ListenMapItemBean itemBean) {

            nameText.setText("\ufe3d" + itemBean.getName() + "\ufe3e");

            // Type 1 gets the left tag image; any other value, including 0 or an unknown type,
            // gets the right one.
            if (itemBean.getType() == 1) {
                background.setBackgroundResource(R.mipmap.listen_tag_left);
            } else {
                background.setBackgroundResource(R.mipmap.listen_tag_right);
            }
        }
    }
}
