/*
 * Shows the user's show items in a three-column grid of name and cover image, with a selection
 * mode for picking several items. Tapping the cover or the play icon hands the bound item and the
 * cover view to the ItemClickListener. While selectionMode is on, an overlay with a check icon is
 * shown on each cell, and tapping it flips that bean's isSelected flag. The selection lives on the
 * beans themselves: getSelectedIds joins the selected ids into a comma list, and exitSelectionMode
 * also clears every flag. Each change of mode or selection redraws the whole list.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.base.BaseListAdapter;
import com.fenmezo.gushi.adapter.base.BaseViewHolder;
import com.fenmezo.gushi.bean.response.MyShowBean;
import com.fenmezo.gushi.ui.view.XRoundImageView;

import app.core.util.ImageLoader;
import app.core.util.ScreenUtil;

import java.util.ArrayList;

public class MyShowAdapter extends BaseListAdapter<MyShowAdapter.MyShowViewHolder, MyShowBean.MyShowBeanItem> {

    /**
     * Read by bindData on every bind, so each change is followed by a full refresh to show or hide
     * the overlays.
     */
    private boolean selectionMode;

    /**
     * Called from onClick with no null check, so a listener has to be passed to the constructor.
     */
    private ItemClickListener clickListener;

    public MyShowAdapter(Context context, ArrayList<MyShowBean.MyShowBeanItem> list, ItemClickListener clickListener) {
        super(context, list);
        this.clickListener = clickListener;
    }

    public String getSelectedIds() {
        StringBuilder stringBuilder = new StringBuilder();
        // Walks the list in order, so ids come out in the order the items appear.
        for (MyShowBean.MyShowBeanItem bean : getItems() ) {
            if (bean.isSelected) {
                stringBuilder.append(bean.id);
                stringBuilder.append(",");
            }
        }

        String ids = stringBuilder.toString();
        // Drops the trailing comma. For example, selected ids 3 and 7 give "3,7," and then "3,7".
        // With nothing selected, the empty string is returned unchanged. stringBuilder.length()
        // equals ids.length() here.
        return !TextUtils.isEmpty(ids) ? ids.substring(0, stringBuilder.length() -1) : ids;
    }

    @Override
    protected MyShowViewHolder createViewHolder(View view) {
        return new MyShowViewHolder(view);
    }

    public class MyShowViewHolder extends BaseViewHolder<MyShowBean.MyShowBeanItem> implements View.OnClickListener {

        private TextView nameView;
        private XRoundImageView coverView;
        private ImageView checkIcon;
        private ImageView playIcon;
        private RelativeLayout selectOverlay;
        private MyShowBean.MyShowBeanItem item;

        public MyShowViewHolder(View view) {
            super(view);
        }

        @Override
        public void initViews() {
            // One factor for every size below. It is the larger of screen width over the scaled
            // 1560 and screen height over the scaled 1020, so all cell dimensions follow whichever
            // ratio is bigger.
            float scale = Math.max(ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560), ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020));
            nameView = itemView.findViewById(R.id.tv_name);
            coverView = itemView.findViewById(R.id.my_show_iv);
            checkIcon = itemView.findViewById(R.id.check_mark_iv);
            playIcon = itemView.findViewById(R.id.play_iv);
            selectOverlay = itemView.findViewById(R.id.selected_overlay);
            // All three views route to onClick, which tells them apart by view id.
            coverView.setOnClickListener(this);
            playIcon.setOnClickListener(this);
            selectOverlay.setOnClickListener(this);

            int padding = ScreenUtil.getDimensionPx(R.dimen.padding_item_10);
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The first two columns get the scaled padding as their right margin and the third
            // column a fixed dimen, which gives the grid spacing.
            if (position % 3 == 0) {
                lp.rightMargin = (int) (padding * scale);
            } else if (position % 3 == 1) {
                lp.rightMargin = (int) (padding * scale);
            } else {
                lp.rightMargin = ScreenUtil.getDimensionPx(R.dimen.padding_item_2);
            }

            // Text size is set on the paint directly, in the same scaled units as the other sizes.
            nameView.getPaint().setTextSize(ScreenUtil.scaleForScreen(24) * scale);
            RelativeLayout.LayoutParams nameLp = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            nameLp.topMargin = (int) (ScreenUtil.scaleForScreen(14) * scale);
            nameLp.bottomMargin = (int) (ScreenUtil.scaleForScreen(27) * scale);

            // The cover and the select overlay get the same scaled 248 by 140 size, so the overlay
            // lies exactly over the cover.
            coverView.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(248) * scale);
            coverView.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(140) * scale);

            RelativeLayout.LayoutParams selectOverlayLp = (RelativeLayout.LayoutParams) selectOverlay.getLayoutParams();
            selectOverlayLp.width = (int) (ScreenUtil.scaleForScreen(248) * scale);
            selectOverlayLp.height = (int) (ScreenUtil.scaleForScreen(140) * scale);

            RelativeLayout.LayoutParams checkLp = (RelativeLayout.LayoutParams) checkIcon.getLayoutParams();
            checkLp.width = (int) (ScreenUtil.scaleForScreen(38) * scale);
            checkLp.height = (int) (ScreenUtil.scaleForScreen(38) * scale);
            checkLp.leftMargin = (int) (ScreenUtil.scaleForScreen(10) * scale);
            checkLp.topMargin = (int) (ScreenUtil.scaleForScreen(10) * scale);

            RelativeLayout.LayoutParams playLp = (RelativeLayout.LayoutParams) playIcon.getLayoutParams();
            playLp.width = (int) (ScreenUtil.scaleForScreen(35) * scale);
            playLp.height = (int) (ScreenUtil.scaleForScreen(35) * scale);
            playLp.bottomMargin = (int) (ScreenUtil.scaleForScreen(8) * scale);
            playLp.rightMargin = (int) (ScreenUtil.scaleForScreen(8) * scale);
        }

        @Override
        public void bindData(MyShowBean.MyShowBeanItem bean) {
            // The bean is stored before the null check, so onClick always reports what was last
            // bound, null included.
            this.item = bean;
            if (bean == null) {
                return;
            }

            // Gives each cell a transition name taken from the item name; two items with the same
            // name get the same transition name.
            ViewCompat.setTransitionName(itemView, bean.name);

            // When the mode is off the overlay is GONE, so it neither shows nor receives taps.
            if (selectionMode) {
                selectOverlay.setVisibility(View.VISIBLE);
                if (bean.isSelected) {
                    ImageLoader.loadResIdInContext(context, R.mipmap.check_on, checkIcon);
                } else {
                    ImageLoader.loadResIdInContext(context, R.mipmap.check_off, checkIcon);
                }
            } else {
                selectOverlay.setVisibility(View.GONE);
            }

            nameView.setText(bean.name);
            if (!TextUtils.isEmpty(bean.url)) {
                ImageLoader.loadUrlInContext(context, bean.url, coverView);
            } else {
                // Clearing through Glide stops any pending load, so a reused cell does not show
                // another item's cover.
                Glide.with(context).clear(coverView);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.my_show_iv:
                case R.id.play_iv:
                    // The cover view is passed for both ids, so a tap on the play icon reports the
                    // same view as a tap on the cover.
                    clickListener.onItemClick(coverView, item);
                    break;

                case R.id.selected_overlay:
                    // Flips the flag on the list entry at this holder's position and redraws all
                    // rows so the check icon follows.
                    boolean isSelected = getItems().get(position).isSelected;
                    getItems().get(position).isSelected = !isSelected;
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_my_show;
    }

    public void exitSelectionMode() {
        // Does nothing when the mode is already off, avoiding a needless refresh.
        if (!selectionMode) {
            return;
        }
        selectionMode = false;
        // Clears every flag, so getSelectedIds returns "" after leaving and the next selection
        // starts empty.
        for (MyShowBean.MyShowBeanItem bean :getItems()) {
            bean.isSelected = false;
        }
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void enterSelectionMode() {
        // Existing flags are kept; only exitSelectionMode clears them.
        if (selectionMode) {
            return;
        }
        selectionMode = true;
        notifyDataSetChanged();
    }

    /**
     * Receives taps on the cover or the play icon together with the bound item, which is null if
     * the cell was bound with no bean.
     */
    public interface ItemClickListener {
        void onItemClick(View view, MyShowBean.MyShowBeanItem item);
    }
}
