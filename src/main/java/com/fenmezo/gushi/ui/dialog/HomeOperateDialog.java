/*
 * Shows a full-screen dialog holding a ViewPager of operation items with dot indicators, and turns
 * the page every three seconds while the pager sits idle. bindItems hands the items to
 * HomeOperateAdapter, whose page callbacks drive updateIndicator and the timer, and whose tap
 * callbacks reach a HomeOperateListener. The timer is a single handler message: changePageDelayed
 * schedules it, scrolling and dismiss cancel it, and handling it moves the pager one page forward.
 * initView must run before bindItems, since it creates the indicator list and finds the pager and
 * container.
 */
package com.fenmezo.gushi.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.core.util.ScreenUtil;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.HomeOperateAdapter;
import com.fenmezo.gushi.adapter.base.FixedSpeedScroller;
import com.fenmezo.gushi.bean.response.HomeOperateBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeOperateDialog extends BaseDialog {
    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    private List<View> indicators;
    private HomeOperateListener listener;
    /**
     * Message 0x100 moves the pager one page forward with a smooth scroll. The handler does not
     * reschedule itself; the next turn is queued by onPageScrollStateChanged once that scroll
     * settles back to idle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0x100:
                    if (viewPager != null) {
                        int position = viewPager.getCurrentItem();
                        viewPager.setCurrentItem(position + 1, true);
                    }
                    break;
            }
        }
    };
    /**
     * Holds the index of the dot last marked selected, or -1 before any. updateIndicator uses it
     * to skip repeated calls for the same page.
     */
    private int old = -1;

    public HomeOperateDialog(Context context, HomeOperateListener listener) {
        super(context);
        this.listener = listener;
    }

    private void addIndicators(int size) {
        // Each dot is an x15 square, and every dot after the first gets an x12 left margin as the
        // gap. Example: size 3 gives dots 0, 1 and 2 with gaps before 1 and 2, so the row is three
        // dot widths plus two gaps wide.
        int indicatorWidth = ScreenUtil.getDimensionPx(R.dimen.x15);
        int indicatorMargin = ScreenUtil.getDimensionPx(R.dimen.x12);
        for (int i = 0; i < size; i++) {
            ImageView indicator = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorWidth, indicatorWidth);
            if (i > 0) {
                lp.leftMargin = indicatorMargin;
            }
            indicator.setLayoutParams(lp);
            indicator.setImageResource(R.drawable.indicator_dot_bg);
            // Dots go into the list and the container in the same order, so list index i is the
            // i-th dot on screen.
            indicators.add(indicator);
            indicatorContainer.addView(indicator);
        }
    }


    private void changePageDelayed(long delayMillis) {
        Log.d("HomeOperateDialog", "[changePageDelay] ++++++++++++++++");
        // Any pending turn is cleared first, which keeps at most one queued. Repeated calls
        // restart the delay instead of stacking page turns.
        handler.removeMessages(0x100);
        // A delay of zero or less posts the turn at once.
        if (delayMillis > 0) {
            handler.sendEmptyMessageDelayed(0x100, delayMillis);
        } else {
            handler.sendEmptyMessage(0x100);
        }
    }

    @Override
    public void dismiss() {
        // Pending turns are dropped before the dialog closes, so the pager stops turning after
        // dismiss.
        handler.removeMessages(0x100);
        super.dismiss();
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        this.setCanceledOnTouchOutside(false);
        indicators = new ArrayList<>();
        viewPager = findViewById(R.id.home_operate_viewpager);
        // Leaves x18 of space between adjacent pages.
        viewPager.setPageMargin(ScreenUtil.getDimensionPx(R.dimen.x18));
        indicatorContainer = findViewById(R.id.home_operate_indicator_container);
        // 通过反射替换 ViewPager 的滚动器，以固定翻页动画时长
        try {
            // The new scroller reuses ViewPager's own static interpolator, read with get(null),
            // and runs each page scroll over 800 ms. If either declared field is missing or
            // inaccessible, the exception is caught and the pager keeps its default scroller.
            Field moveField = ViewPager.class.getDeclaredField("mScroller");
            moveField.setAccessible(true);
            Field speedField = ViewPager.class.getDeclaredField("sInterpolator");
            speedField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),
                    (Interpolator) speedField.get(null));
            scroller.setDuration(800);
            moveField.set(viewPager, scroller);
        } catch (Exception e) {
        }
    }

    public void updateIndicator(int currentIndex) {
        // With one dot or none nothing happens, which matches bindItems adding dots only for more
        // than one item.
        if (indicators == null || indicators.size() <= 1) return;
        if (old == currentIndex) {
            return;
        }
        // Selects only the dot at currentIndex and clears the rest. Example: with 4 dots and
        // currentIndex 2, dot 2 is selected and old becomes 2. An index outside 0 to 3 clears
        // every dot and leaves old unchanged.
        for (int i = 0; i < indicators.size(); i++) {
            if (currentIndex == i) {
                indicators.get(i).setSelected(true);
                old = i;
            } else {
                indicators.get(i).setSelected(false);
            }
        }
    }

    private final static String TAG = "HomeOperateDialog";

    /**
     * Rebinding starts by dropping the previous dots from both the list and the container.
     */
    public void bindItems(ArrayList<HomeOperateBean.HomeOperateItemBean> items) {
        indicators.clear();
        indicatorContainer.removeAllViews();
        // The adapter is built with the pager and is not stored in a field here. Its callbacks are
        // its only link back to this dialog.
        new HomeOperateAdapter(getContext(), items, viewPager,
                new HomeOperateAdapter.HomeOperateListener() {
                    @Override
                    public void onBannerClick() {
                        // A banner tap is reported to the listener as onClose.
                        if (listener != null){
                            listener.onClose();
                        }
                    }

                    @Override
                    public void onOperateItemClick(HomeOperateBean.HomeOperateItemBean item) {
                        if (listener != null){
                            listener.onItemClick(item);
                        }
                    }

                    @Override
                    public void onPageChanged(int position) {
                        Log.d(TAG, "[onSelectedPageChange] +++++++++++++position:" +position);
                        updateIndicator(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        Log.d(TAG, "[onPageScrollStateChanged] ++++++++state:" + state);
                        // Idle means a swipe or an automatic turn has finished, so the
                        // three-second countdown restarts. Dragging or settling cancels it, so no
                        // turn fires in the middle of a user's swipe.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            changePageDelayed(3000);
                        } else {
                            handler.removeMessages(0x100);
                        }
                    }
                });
        // More than one item gets dots, with the first selected, and the first turn is scheduled
        // in three seconds. One item, none or null hides the dot row and starts no timer.
        if (items != null && items.size() > 1) {
            addIndicators(items.size());
            indicatorContainer.setVisibility(View.VISIBLE);
            updateIndicator(0);
            changePageDelayed(3000);
        } else {
            indicatorContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_home_operate;
    }

    public interface HomeOperateListener {
        void onClose();

        void onItemClick(HomeOperateBean.HomeOperateItemBean item);
    }

}
