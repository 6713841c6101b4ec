/*
 * A right-aligned full-screen dialog that holds a panel with a vertical list of ListenMapItemBean
 * entries; the panel slides in on show and slides out before the dialog closes. The panel's width
 * comes from the screen width, and a negative right margin equal to that width parks it just past
 * the right edge. showPanel and hidePanel animate translationX between 0 and minus that width over
 * 300 ms. isPanelOpen ties the animations to dismiss(): the first dismiss plays the hide
 * animation, and the end or cancel of that animation calls dismiss again 100 ms later, which then
 * closes the window.
 */
package com.fenmezo.gushi.ui.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.ListenMapAdapter;
import com.fenmezo.gushi.adapter.base.ItemClickListener;
import com.fenmezo.gushi.bean.response.ListenMapBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.ui.view.XRecyclerView;

import java.util.ArrayList;

public class ListenMapDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout mask;
    private XRecyclerView recyclerView;
    private ListenMapAdapter adapter;
    /**
     * Passed with the listener to ListenMapAdapter when the constructor builds it.
     */
    private ArrayList<ListenMapBean.ListenMapItemBean> items;
    private ItemClickListener<ListenMapBean.ListenMapItemBean> listener;
    private RelativeLayout panel;
    private ImageView top;
    private ImageView bottom;
    /**
     * Remembered so that show() can scroll the list to this entry.
     */
    private int selectedPosition;
    public ListenMapDialog(Context context, ArrayList<ListenMapBean.ListenMapItemBean> items, ItemClickListener<ListenMapBean.ListenMapItemBean> listener) {
        super(context);
        this.listener = listener;
        this.items = items;
        setupAdapter();
    }

    private void hidePanel() {
        // scale is the screen width over scaleForScreen(1560), and elementWidth is
        // scaleForScreen(520) times scale, the same formula initView uses for the panel width. For
        // example, if scaleForScreen(1560) equals the screen width, scale is 1 and elementWidth is
        // scaleForScreen(520).
        float scale = ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560);
        float elementWidth = ScreenUtil.scaleForScreen(520) * scale;
        // Going from -elementWidth back to 0 moves the panel out to its off-screen resting place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panel, "translationX", -elementWidth, 0);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // dismiss runs again after 100 ms. isPanelOpen is already false by then, so the
                // call goes to super.dismiss and the window closes.
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // Cleared as soon as the animation starts rather than when it ends, so a dismiss during
        // the slide-out closes the dialog at once.
        isPanelOpen = false;

    }

    private void setupAdapter() {
        adapter = new ListenMapAdapter(getContext(), items);
        adapter.setOnItemClickListener(listener);
        recyclerView.setAdapter(adapter);
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            // 设置窗口的布局属性
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            // Right gravity anchors the content to the right edge, where the panel waits off
            // screen.
            window.setGravity(Gravity.RIGHT);
        }
    }

    private void showPanel() {
        float scale = ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560);
        float elementWidth = ScreenUtil.scaleForScreen(520) * scale;
        // Sliding from 0 to -elementWidth moves the panel left by its own width, which cancels its
        // negative right margin and brings it fully on screen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panel, "translationX", 0, -elementWidth);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // Set as soon as the slide-in starts, so a dismiss during it still plays the hide
        // animation.
        isPanelOpen = true;
    }

    private boolean isPanelOpen;
    @Override
    public void dismiss() {
        // 面板展开时先播放收起动画，动画结束后再关闭
        if (isPanelOpen) {
            hidePanel();
        } else {
            super.dismiss();
        }

    }

    /**
     * Ignored while there is no adapter; otherwise the adapter's highlight and the scroll target
     * are updated together.
     */
    public void setSelectedPosition(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
            selectedPosition = position;
        }
    }

    @Override
    protected void initView() {
        float scaleW = ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560);
        ScreenUtil.getScreenHeight();
        ScreenUtil.scaleForScreen(720);
        setupWindow();
        panel = findViewById(R.id.llv_panel);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        // Width and negative right margin are the same value, so the panel starts entirely past
        // the right edge.
        lp.width = (int) (ScreenUtil.scaleForScreen(520) * scaleW);
        lp.setMargins(0, 0, (int) -(ScreenUtil.scaleForScreen(520) * scaleW), 0);
        titleView = findViewById(R.id.tv_title);
        // The title size is set in pixels on the paint and scaled the same way as the panel.
        titleView.getPaint().setTextSize(scaleW * ScreenUtil.scaleForScreen(38));
        RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleLp.topMargin = ScreenUtil.getDimensionPx(R.dimen._83);
        recyclerView = findViewById(R.id.rcv_onchange);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RelativeLayout.LayoutParams recyclerViewLp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        recyclerViewLp.width = (int) (ScreenUtil.scaleForScreen(450) * scaleW);
        recyclerViewLp.topMargin = ScreenUtil.getDimensionPx(R.dimen._116);
        recyclerViewLp.bottomMargin = ScreenUtil.getDimensionPx(R.dimen._96);
        top = findViewById(R.id.iv_top);
        RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) top.getLayoutParams();
        topLp.width = (int) (ScreenUtil.scaleForScreen(460) * scaleW);
        topLp.height = (int) (ScreenUtil.scaleForScreen(40) * scaleW);
        // The top image starts 10 scaled units above the list's top margin and is 40 units tall,
        // so it overlaps the top of the list.
        topLp.topMargin = ScreenUtil.getDimensionPx(R.dimen._116) - (int) (ScreenUtil.scaleForScreen(10) * scaleW);
        bottom = findViewById(R.id.iv_bottom);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        bottomLp.width = (int) (ScreenUtil.scaleForScreen(460) * scaleW);
        bottomLp.height = (int) (ScreenUtil.scaleForScreen(40) * scaleW);
        // Mirrors the top image at the bottom of the list.
        bottomLp.bottomMargin = ScreenUtil.getDimensionPx(R.dimen._96) - (int) (ScreenUtil.scaleForScreen(10) * scaleW);
        ImageView arrow = findViewById(R.id.iv_arrow);
        RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        arrowLp.width = (int) (ScreenUtil.scaleForScreen(102) * scaleW);
        arrowLp.height = (int) (ScreenUtil.scaleForScreen(64) * scaleW);
        mask = findViewById(R.id.rl_mask);
        mask.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mask) {
            dismiss();
        }
    }

    @Override
    public void show() {
        if (recyclerView != null && adapter != null) {
            // Scrolling before super.show makes the list open at the selected entry; the scroll is
            // skipped if the list or adapter is missing.
            recyclerView.scrollToPosition(selectedPosition);
        }
        super.show();
        // The slide-in starts only after the window has been shown.
        showPanel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_listen_map_dialog;
    }
}
