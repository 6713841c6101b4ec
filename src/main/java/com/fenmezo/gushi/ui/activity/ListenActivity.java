/*
 * Shows the listening card board. initView sizes and places every view against design units
 * multiplied by one shared scale, then asks ListenListPresenter for the category list.
 * showListenCards fills the ViewPager, and a page listener keeps the "n/total" indicator in step
 * using cardCount. Cards with a positive cateId open the listen map; others show a toast. The back
 * button and the back key both go to HomeActivity, and onPause/onResume stop and restart the same
 * "land" background music used by the island screen.
 */
package com.fenmezo.gushi.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.ListCardPagerAdapter;
import com.fenmezo.gushi.bean.inner.VListenCardItemBean;
import com.fenmezo.gushi.presenter.ListenListPresenter;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.iview.ListenCardView;
import com.soldador.manager.AudioManager;

import java.util.ArrayList;

/**
 *  听力卡片列表界面
 */

public class ListenActivity  extends BaseActivity implements ListenCardView, View.OnClickListener {
    private ImageView backButton;
    private RelativeLayout container;
    private ImageView backgroundImage;

    private ImageView leftPanel;

    private ViewPager cardPager;

    private TextView pageIndicator;

    private ListCardPagerAdapter cardAdapter;
    private int cardCount;

    private ListenListPresenter presenter;

    private ImageView characterImage;
    private ImageView bottomImage;

    /**
     * Finishes this screen, unlike openListenMap, which leaves it on the back stack.
     */
    private void goHome() {
        Intent int2Home = new Intent(ListenActivity.this, HomeActivity.class);
        startActivity(int2Home);
        finish();
    }

    /**
     * Only the category id is forwarded; this screen stays open beneath the map.
     */
    private void openListenMap(int cateId) {
        Intent intHeadPhoneMap = new Intent(ListenActivity.this, ListenMapActivity.class);
        intHeadPhoneMap.putExtra("cateId", cateId);
        startActivity(intHeadPhoneMap);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Relies on the presenter created in initView.
        presenter.loadCateList();
        showMessageDialog("", Color.WHITE);
    }

    @Override
    public void showListenCards(ArrayList<VListenCardItemBean> list) {
        dismissMessageDialog();
        // cardCount is kept for the page listener. The indicator starts on the first card, so an
        // empty list shows "1/0".
        cardCount = list.size();
        pageIndicator.setText("1/" + cardCount);
        cardAdapter = new ListCardPagerAdapter(this, list);
        cardAdapter.setOnCardClickListener(new ListCardPagerAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(int cateId) {

                // A non-positive cateId marks a card with no content yet, so the user gets a toast
                // instead of navigation.
                if (cateId > 0) {
                    openListenMap(cateId);
                } else {
                    showToast("敬请期待！");
                }
            }
        });
        cardPager.setAdapter(cardAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_headphone;
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if (v == backButton) {
            goHome();
        }
    }

    @Override
    public void initView() {

        // 按 1560x1020 的设计尺寸等比缩放到屏幕
        float screenScale = Math.max(ScreenUtil.getScreenWidth() / ScreenUtil.scaleForScreen(1560),
                ScreenUtil.getScreenHeight() / ScreenUtil.scaleForScreen(1020));

        // How far the scaled board overshoots the screen on each axis. Because the scale takes the
        // larger ratio, the axis that set the scale overshoots by roughly zero and the other by a
        // positive amount. Example: if the design maps to 1560x1020 px on a 2000x1200 screen, the
        // scale is max(1.28, 1.18), so the board is about 2000x1308 and the vertical overshoot is
        // about 107.
        int boardMarginV = (int) ((ScreenUtil.scaleForScreen(1020) * screenScale) - ScreenUtil.getScreenHeight());
        int boardMarginH = (int) ((ScreenUtil.scaleForScreen(1560) * screenScale) - ScreenUtil.getScreenWidth());

        // Half of 300 scaled design units, added to the top margin of the pager container, the
        // frame and the page indicator.
        int cardVMargin = (int) ((ScreenUtil.scaleForScreen(300) * screenScale) / 2);

        container = findViewById(R.id.relativeLayout);
        container.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(1560) * screenScale);
        container.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(1020) * screenScale);

        backgroundImage = findViewById(R.id.backgroundImage);
        backgroundImage.getLayoutParams().width = (int) (ScreenUtil.scaleForScreen(1560) * screenScale);
        backgroundImage.getLayoutParams().height = (int) (ScreenUtil.scaleForScreen(1020) * screenScale);

        backButton = findViewById(R.id.iv_back);
        RelativeLayout.LayoutParams bParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        bParams.width = ScreenUtil.getDimensionPx(R.dimen.head_back_w);
        bParams.height = ScreenUtil.getDimensionPx(R.dimen.head_back_h);
        // Shifts the button inward by half the overshoot on each axis.
        bParams.topMargin = boardMarginV/2;
        bParams.leftMargin = boardMarginH/2;
        backButton.setOnClickListener(this);

        leftPanel = findViewById(R.id.left_panel);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) leftPanel.getLayoutParams();
        lParams.width = (int) (ScreenUtil.scaleForScreen(222) * screenScale);
        lParams.height = (int) (ScreenUtil.scaleForScreen(164) * screenScale);
        lParams.topMargin = boardMarginV/2;
        lParams.leftMargin = (int) (ScreenUtil.scaleForScreen(325) * screenScale) + boardMarginH/2;

        characterImage = findViewById(R.id.teacher_image);
        RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) characterImage.getLayoutParams();
        tParams.width = (int) (ScreenUtil.scaleForScreen(448) * screenScale);
        tParams.height = (int) (ScreenUtil.scaleForScreen(466) * screenScale);
        tParams.topMargin = (int) (ScreenUtil.scaleForScreen(117) * screenScale);

        bottomImage = findViewById(R.id.bottom_image);
        RelativeLayout.LayoutParams boParams = (RelativeLayout.LayoutParams) bottomImage.getLayoutParams();
        boParams.width = (int) (ScreenUtil.scaleForScreen(381) * screenScale);
        boParams.height = (int) (ScreenUtil.scaleForScreen(191) * screenScale);
        boParams.bottomMargin = boardMarginV/2;

        // Padding used on both sides of the card pager and also as the gap between cards.
        int marginHorizontal = (int) (ScreenUtil.scaleForScreen(43) * screenScale);

        RelativeLayout pagerContainer = findViewById(R.id.pager_container);
        RelativeLayout.LayoutParams pcParams = (RelativeLayout.LayoutParams) pagerContainer.getLayoutParams();
        // The container is one padding wider on each side and starts one padding further left. The
        // pager inside it, with leftMargin equal to that padding, therefore sits at design x 421.
        pcParams.width = (int) (ScreenUtil.scaleForScreen(776) * screenScale) + marginHorizontal * 2;
        pcParams.height = (int) (ScreenUtil.scaleForScreen(460) * screenScale);
        pcParams.topMargin = (int) (ScreenUtil.scaleForScreen(131) * screenScale) + cardVMargin;
        pcParams.leftMargin = (int) (ScreenUtil.scaleForScreen(421) * screenScale) - marginHorizontal;

        cardPager = findViewById(R.id.pager);
        RelativeLayout.LayoutParams vpParams = (RelativeLayout.LayoutParams) cardPager.getLayoutParams();
        vpParams.height = (int) (ScreenUtil.scaleForScreen(460) * screenScale);
        vpParams.width = (int) (ScreenUtil.scaleForScreen(776) * screenScale);
        vpParams.leftMargin = marginHorizontal;
        cardPager.setPageMargin(marginHorizontal);

        cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // pageIndicator is looked up further down. This callback only fires once pages
                // exist, after initView has finished.
                pageIndicator.setText((i + 1) + "/" + cardCount);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The frame behind the pager repeats the pager container's size and position exactly.
        ImageView pagerLeftPanel = findViewById(R.id.pager_left_panel);
        RelativeLayout.LayoutParams vlParams = (RelativeLayout.LayoutParams) pagerLeftPanel.getLayoutParams();
        vlParams.height = (int) (ScreenUtil.scaleForScreen(460) * screenScale);
        vlParams.width = (int) (ScreenUtil.scaleForScreen(776) * screenScale) + marginHorizontal * 2;
        vlParams.topMargin = (int) (ScreenUtil.scaleForScreen(131) * screenScale) + cardVMargin;
        vlParams.leftMargin = (int) (ScreenUtil.scaleForScreen(421) * screenScale) - marginHorizontal;

        pageIndicator = findViewById(R.id.index);
        // Sets the text size on the paint, scaled with the board like every other dimension.
        pageIndicator.getPaint().setTextSize(ScreenUtil.scaleForScreen(30) * screenScale);
        RelativeLayout.LayoutParams inParams = (RelativeLayout.LayoutParams) pageIndicator.getLayoutParams();
        inParams.leftMargin = (int) (ScreenUtil.scaleForScreen(211) * screenScale);
        inParams.topMargin = (int) (ScreenUtil.scaleForScreen(545) * screenScale) + cardVMargin;

        // Created last because showListenCards writes to pageIndicator and cardPager, which must
        // already be bound.
        presenter = new ListenListPresenter(this);
        presenter.loadCateList();
        showMessageDialog("", Color.WHITE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns home and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the same "land" music key that onResume starts.
        AudioManager.getInstance().stopBgm("land", AudioManager.Effects.MAINLAND_BGM);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioManager.getInstance().playBgm("land", AudioManager.Effects.MAINLAND_BGM);
    }

}
