/*
 * Renders search results as one flat list in which section title rows and result rows are told
 * apart by the item type each SearchItemShowBean carries. The base adapter asks getItemType2 for
 * that type, then getItemLayoutId and createViewHolder both branch on TYPE_ITEM_TITLE, so any
 * other type gets the result layout and ItemViewHolder. Title rows read the type bean to show a
 * name and an icon. Result rows read the item bean to show the name, the author and the locked
 * state.
 */
package com.fenmezo.gushi.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.base.BaseRecyclerAdapter;
import com.fenmezo.gushi.adapter.base.BaseViewHolder;
import com.fenmezo.gushi.bean.inner.SearchItemShowBean;
import com.fenmezo.gushi.bean.response.SearchInfoBean;
import com.fenmezo.gushi.ui.activity.SearchActivity;

import java.util.ArrayList;

/**
 * 搜索结果适配器
 */
public class SearchResultAdapter extends BaseRecyclerAdapter<SearchItemShowBean> {
    /**
     * 构造方法
     *
     * @param context     上下文
     * @param list        数据
     */
    public SearchResultAdapter(SearchActivity context, ArrayList<SearchItemShowBean> list) {
        super(context, list);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // item布局
        if (viewType == SearchItemShowBean.TYPE_ITEM_TITLE) {
            return 2131427474;
        } else {
            return 2131427473;
        }
    }

    @Override
    protected int getItemType2(int position) {
        // Reads from getData without a null check; the base adapter only asks for positions below
        // getItemCount, which is zero when the list is null.
        return getData().get(position).getItemType();
    }

    @Override
    protected BaseViewHolder createViewHolder(View parent, int viewType) {
        // viewHolder
        if (viewType == SearchItemShowBean.TYPE_ITEM_TITLE) {
            return new TitleViewHolder(parent);
        } else {
            return new ItemViewHolder(parent);
        }
    }

    /*********以下为viewHolder******/

    private class TitleViewHolder extends BaseViewHolder<SearchItemShowBean> {
        private View divider;
        private ImageView typeIcon;
        private TextView typeName;

        public TitleViewHolder(View parent) {
            super(parent);
        }

        @Override
        public void initViews() {
            divider = itemView.findViewById(R.id.v_divider);
            typeIcon = itemView.findViewById(R.id.iv_search_type);
            typeName = itemView.findViewById(R.id.tv_search_type);

            // This runs on each bind, so a recycled holder that moves to or from the top updates
            // its divider; only the very first row hides it.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void bindData(SearchItemShowBean data) {
            // 赋值
            if (data != null && data.getItemTypeBean() != null) {
                SearchInfoBean.SearchTypeItem item = data.getItemTypeBean();
                typeName.setText(item.getName());
                // Types 1 to 4 each select their own icon; any other value leaves the icon
                // untouched.
                switch (item.getType()) {
                    case 1:
                        typeIcon.setImageResource(2131493133);
                        break;
                    case 2:
                        typeIcon.setImageResource(2131493136);
                        break;
                    case 3:
                        typeIcon.setImageResource(2131493135);
                        break;
                    case 4:
                        typeIcon.setImageResource(2131493134);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private class ItemViewHolder extends BaseViewHolder<SearchItemShowBean> {
        private TextView nameView;
        private TextView authorView;
        private TextView lockView;

        public ItemViewHolder(View parent) {
            super(parent);
        }

        @Override
        public void initViews() {
            nameView = itemView.findViewById(R.id.tv_name);
            authorView = itemView.findViewById(R.id.tv_author);
            lockView = itemView.findViewById(R.id.tv_lock);
        }

        @Override
        public void bindData(SearchItemShowBean data) {
            // 赋值
            if (data != null && data.getItemBean() != null) {
                SearchInfoBean.SearchTypeItem.SearchItem item = data.getItemBean();
                nameView.setText(item.getName());
                authorView.setText(item.getAuthor());
                // isState true means unlocked, shown in green. Otherwise the text colour comes
                // from a colour resource through context, which the base adapter assigns before
                // bindData runs.
                if (item.isState()) {
                    lockView.setText("已解锁");
                    lockView.setTextColor(Color.parseColor("#35BB00"));
                } else {
                    lockView.setText("未解锁");
                    lockView.setTextColor(context.getResources().getColor(2131034170));
                }
            }
        }
    }
}
