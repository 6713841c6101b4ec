/*
 * Shows one home-page recommendation card: a fixed-size picture with a close icon in the top-right
 * corner. Sizes come from dimension resources. Both taps are forwarded to the listener, which is
 * read at click time and so may be set after construction. setOperateData stores the item that
 * picture taps report and loads its picture.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.util.ImageLoader;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.HomeOperateAdapter;
import com.fenmezo.gushi.bean.response.HomeOperateBean;

/**
 * 首页的运营推荐样式
 */

public class HomeOperateItemView extends RelativeLayout {

    private ImageView picView;

    private ImageView closeView;

    private HomeOperateBean.HomeOperateItemBean operateItem;

    private HomeOperateAdapter.HomeOperateListener listener;

    public HomeOperateItemView(Context context) {
        this(context,null);
    }

    public HomeOperateItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeOperateItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Card size from dimension resources; the picture view uses it directly.
        int width = ScreenUtil.getDimensionPx(R.dimen.operate_item_width);
        int height = ScreenUtil.getDimensionPx(R.dimen.operate_item_height);
        // 位图
        picView = new ImageView(context);
        LayoutParams picParams = new LayoutParams(width,
                height);
        picView.setLayoutParams(picParams);
        // Reports whichever item setOperateData stored last; this is null if none was set.
        picView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onOperateItemClick(operateItem);
            }
        });
        addView(picView);

        // 关闭
        int closeWidth = ScreenUtil.getDimensionPx(R.dimen.operate_close_width);
        int closeHeight = ScreenUtil.getDimensionPx(R.dimen.operate_close_height);
        int closePadding = ScreenUtil.getDimensionPx(R.dimen.operate_close_padding);

        closeView = new ImageView(context);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeWidth,
                closeHeight);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        closeParams.rightMargin = ScreenUtil.getDimensionPx(R.dimen.operate_close_margin_top);
        closeParams.topMargin = ScreenUtil.getDimensionPx(R.dimen.operate_close_margin_top);
        closeView.setLayoutParams(closeParams);
        // The equal padding insets the icon and leaves the touch area at the full closeWidth by
        // closeHeight.
        closeView.setPadding(closePadding, closePadding, closePadding, closePadding);
        closeView.setImageResource(R.drawable.ic_operate_close);
        // A close tap calls onBannerClick on the listener and passes no item.
        closeView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onBannerClick();
            }
        });
        addView(closeView);
    }

    /**
     * 设置运营计划
     */
    public void setOperateData(HomeOperateBean.HomeOperateItemBean operateItemBean) {
        this.operateItem = operateItemBean;
        // A null item is stored but loads nothing, so the previously loaded picture stays on
        // screen.
        if(operateItem!=null) {
            ImageLoader.loadUrlInContext(getContext(), operateItemBean.pic, picView);
        }
    }

    public void setOperateItemListener(HomeOperateAdapter.HomeOperateListener listener){
        this.listener = listener;
    }
}
