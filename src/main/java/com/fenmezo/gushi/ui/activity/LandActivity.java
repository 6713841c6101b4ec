/*
 * Runs the main island screen, which shows a paged carousel of lands, two scrolling cloud strips
 * and a video-cache dialog. handleIntent stores tourist, cateId and landType; initView and onRetry
 * use landType to ask LandPresenter for the theme. The presenter's result reaches showLand, which
 * builds the pager adapter, starts the cloud animations and jumps to the preselected page. Leaving
 * through goHome, openStudyMap or a 309 failure runs releaseResources first. onPause and onResume
 * stop and restart the "land" background music and pause or resume the adapter.
 */
package com.fenmezo.gushi.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.core.util.LogUtil;
import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.DownloadListAdapter;
import com.fenmezo.gushi.adapter.LandPagerAdapter;
import com.fenmezo.gushi.adapter.ScalePageTransformer;
import com.fenmezo.gushi.bean.response.LandBean;
import com.fenmezo.gushi.presenter.LandPresenter;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.CacheVideoDialog;
import com.fenmezo.gushi.ui.iview.LandView2;
import com.bumptech.glide.Glide;
import com.soldador.manager.AudioManager;
import com.soldador.manager.EventTracker;

/**
 * 主岛界面
 */
public class LandActivity extends BaseActivity implements LandView2 {
    LandPresenter presenter;
    //背景
    private ImageView background;
    private ImageView decorOne;
    private ImageView decorTwo;
    private ImageView decorThree;
    private ImageView decorFour;
    private ViewPager viewPager;
    private ImageView leftScroller;
    private ImageView rightScroller;
    LandPagerAdapter adapter;
    private boolean tourist;
    //打开地图时的id,初始id
    private int cateId;
    //    主岛类型
    private int landType;
    private CacheVideoDialog dialog;
    private String logTag = "LandActivity";

    /**
     * Picks the page to open on. If a positive cateId came in the intent, it takes the first item
     * with that cateId; otherwise it takes the first item flagged as selected. It returns 0 when
     * nothing matches or the list is empty. Example: cateId 7 with item cateIds 3, 7, 9 gives 1.
     */
    private int findSelectedIndex(LandBean land) {
        int index = 0;
        for (int i = 0; i < land.getList().size(); i++) {
            if (cateId > 0) {
                if (land.getList().get(i).getCateId() == cateId) {
                    index = i;
                    break;
                }
            } else {
                if (land.getList().get(i).isSelect()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


    //    回到主页
    private void goHome() {
        // Stops the music, adapter playback and cloud animations before starting the next screen,
        // because finish() follows.
        releaseResources();
        Intent int2Home = new Intent(LandActivity.this, HomeActivity.class);
        startActivity(int2Home);
        finish();
    }

    //    打开学习地图
    private void openStudyMap(int cateId) {
        // Forwards the tapped category with the tourist and landType values, so the map screen
        // keeps the same context after this screen finishes.
        releaseResources();
        Intent intStudyMap = new Intent(LandActivity.this, StudyMapActivity.class);
        intStudyMap.putExtra("cateId", cateId);
        intStudyMap.putExtra("tourist", tourist);
        intStudyMap.putExtra("landType", landType);
        startActivity(intStudyMap);
        finish();
    }

    /**
     * Shared by goHome, openStudyMap and the 309 failure path. Both scroller views are
     * dereferenced without null checks, so this must only run after initView has bound them.
     */
    private void releaseResources() {
        AudioManager.getInstance().stopBgm("land", AudioManager.Effects.MAINLAND_BGM);
        if (adapter != null) {
            adapter.pause();
        }
        rightScroller.clearAnimation();
        leftScroller.clearAnimation();
    }


    /**
     * Endless second phase for the right strip. It starts shifted left by the view's right
     * coordinate, which puts it just off the left edge, and ends past the background's right edge.
     * One pass takes 200 s at constant speed. Example: getRight 300 and background width 2000 move
     * it from -300 to +2000 px.
     */
    private void loopScrollRight() {
        TranslateAnimation translateAnimation = new TranslateAnimation(-rightScroller.getRight(),
                background.getWidth(), 0, 0);
        translateAnimation.setFillBefore(true);
        translateAnimation.setDuration(200000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setRepeatCount(Animation.INFINITE);
        rightScroller.startAnimation(translateAnimation);
    }

    /**
     * Endless mirror loop for the left strip. The start offset, background width minus the view's
     * left, puts the view's left edge at the background's right edge. It then runs the full
     * background width past its layout position to the left, every 200 s.
     */
    private void loopScrollLeft() {
        TranslateAnimation translateAnimation = new TranslateAnimation(background.getWidth() -
                leftScroller.getLeft(), -background.getWidth(), 0, 0);
        translateAnimation.setFillBefore(true);
        translateAnimation.setDuration(200000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setRepeatCount(Animation.INFINITE);
        leftScroller.startAnimation(translateAnimation);
    }

    /**
     * Keeps a single dialog instance and returns early while it is showing, so repeated taps do
     * not stack dialogs. Picking a video closes the dialog and opens the detail screen with the
     * url and type 3.
     */
    private void showVideoDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (dialog == null) {
            dialog = new CacheVideoDialog(this,
                    new DownloadListAdapter.OnVideoClickListener() {
                        @Override
                        public void onVideoClick(String url) {
                            Intent intent = new Intent(LandActivity.this,
                                    VideoShowDetailActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("type", 3);
                            dialog.dismiss();
                            startActivity(intent);
                        }
                    });
        }
        dialog.show();
    }


    /**
     * First phase for both strips. Each one drifts from its laid-out position off an edge over 160
     * s, and fillAfter holds it at the end point. onAnimationEnd then hands off to the matching
     * endless loop. The method reads view widths, so it only works after layout; showLand calls it
     * once data has arrived.
     */
    private void startScrollAnimations() {
        TranslateAnimation translateAnimationc = new TranslateAnimation(0,
                background.getWidth() - rightScroller.getLeft(), 0, 0);
        translateAnimationc.setFillAfter(true);
        translateAnimationc.setDuration(160000);
        translateAnimationc.setInterpolator(new LinearInterpolator());
        rightScroller.startAnimation(translateAnimationc);
        translateAnimationc.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loopScrollRight();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TranslateAnimation translateAnimationd = new TranslateAnimation(0, -background.getWidth(),
                0, 0);
        translateAnimationd.setFillAfter(true);
        translateAnimationd.setDuration(160000);
        translateAnimationd.setInterpolator(new LinearInterpolator());
        leftScroller.startAnimation(translateAnimationd);
        translateAnimationd.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loopScrollLeft();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        if (presenter == null) {
            presenter = new LandPresenter(this);
        }
        presenter.loadTheme(landType);
        showMessageDialog("", Color.BLUE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_land;
    }

    @Override
    public void initView() {
        // Starts page tracking, which onDestroy closes with onPageEnd.
        EventTracker.onPageStart("pageGrade");
        showMessageDialog("", Color.WHITE);
        presenter = new LandPresenter(this);
        background = findViewById(R.id.background);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is widened by moveDis on each side through negative margins. Example: a
        // 2000 px screen gives |2000-2340|/2 = 170, so the margins are -170 left and right.
        // Because of abs, a screen wider than 2340 also pushes the margins outward.
        int moveDis = Math.abs((ScreenUtil.getScreenWidth() - 2340) / 2);
        RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        bgLayoutParams.leftMargin = -moveDis;
        bgLayoutParams.rightMargin = -moveDis;
        background.setLayoutParams(bgLayoutParams);
        background.setImageResource(R.mipmap.bg_main_island_new);

        decorOne = findViewById(R.id.decor_1);
        decorTwo = findViewById(R.id.decor_2);
        decorThree = findViewById(R.id.decor_3);
        decorFour = findViewById(R.id.decor_4);
        Glide.with(this).load(R.mipmap.decor_1).into(decorOne);
        Glide.with(this).load(R.mipmap.decor_2).into(decorTwo);
        Glide.with(this).load(R.mipmap.decor_3).into(decorThree);
        Glide.with(this).load(R.mipmap.decor_4).into(decorFour);
        viewPager = findViewById(R.id.vp_land);

        // Keeps two pages alive on each side of the current one, so the scale transformer has
        // neighbours to render.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, new ScalePageTransformer());

        leftScroller = findViewById(R.id.iv_scroller_left);
        rightScroller = findViewById(R.id.iv_clound_right);
        Glide.with(this).load(R.mipmap.land_scroller_left).into(leftScroller);
        Glide.with(this).load(R.mipmap.land_scroller_right).into(rightScroller);
        //      返回首页
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });
        ImageView cloudVideoBack = findViewById(R.id.sysp_back_ly_one);
        cloudVideoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoDialog();
            }
        });

        LogUtil.log(logTag, "[initViews] landType:" + landType);
        // landType here comes from handleIntent, or from saved state when restored.
        presenter.loadTheme(landType);
    }

    @Override
    public void showLand(final LandBean land) {
        // The adapter receives the ViewPager itself along with the list and landType.
        adapter = new LandPagerAdapter(this, land.getList(), viewPager, landType);
        int screenWidth = ScreenUtil.getScreenWidth();
        int pageWidth = viewPager.getWidth();
        // Each gap is half the space left beside the pager, minus 150. Example: a 2000 px screen
        // and a 1200 px pager give 400-150 = 250. If the pager is unmeasured (width 0), the gap
        // becomes screenWidth/2-150.
        int margin = (screenWidth - pageWidth) / 2 - 150;
        viewPager.setPageMargin(margin);
        adapter.setOnLandClickListener(new LandPagerAdapter.OnLandClickListener() {
            @Override
            public void onLandClick(int pos) {
                AudioManager.getInstance().playEffect(AudioManager.Effects.BUTTON);
                // Maps the tapped position back to its category id before opening the map.
                openStudyMap(land.getList().get(pos).getCateId());
            }
        });
        dismissMessageDialog();
        // 启动滚动动画
        startScrollAnimations();
        //找到当前选择的东西,并且跳转到对应位置
        int selectedIndex = findSelectedIndex(land);
        // Must run after the adapter is in place so the index resolves to a real page.
        viewPager.setCurrentItem(selectedIndex);
    }

    @Override
    public void onRequestFailed(int code, String msg) {
        // Code 309 stops music, playback and animations before the base handling; every other code
        // goes straight to the base class.
        if (code == 309) {
            releaseResources();
            super.onRequestFailed(code, msg);
        } else {
            super.onRequestFailed(code, msg);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (intent == null) {
            return;
        }
        // Defaults: not tourist, cateId 0 (so the selected-flag lookup is used), landType 1.
        tourist = intent.getBooleanExtra("tourist", false);
        cateId = intent.getIntExtra("cateId", 0);
        landType = intent.getIntExtra("landType", 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventTracker.onPageEnd("pageGrade");
        Log.e(logTag, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns to the home screen and consumes the key, instead of popping the back
        // stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.e(logTag, "onPause");
        super.onPause();
        // Mirrors the first two steps of releaseResources but leaves the animations running.
        AudioManager.getInstance().stopBgm("land", AudioManager.Effects.MAINLAND_BGM);
        if (adapter != null) {
            adapter.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores landType so a recreated activity requests the same theme in initView.
        landType = savedInstanceState.getInt("landType");
    }

    @Override
    protected void onResume() {
        Log.e(logTag, "onResume");
        super.onResume();
        // Uses the same "land" key that onPause and releaseResources stop.
        AudioManager.getInstance().playBgm("land", AudioManager.Effects.MAINLAND_BGM);
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves landType for onRestoreInstanceState to read.
        outState.putInt("landType", landType);
    }

}
