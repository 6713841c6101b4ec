/*
 * Shows a horizontally scrolling poetry map: Lottie scenery plus one item view per entry, placed
 * in fixed slots, with the map width grown to fit the entry count. handleIntent reads the land
 * type, category, last poetry id and tourist flag. initView builds the fixed chrome and scenery
 * and requests one of three lists by land type. The MapView callbacks rebuild itemViews, store the
 * key count and dismiss the loading dialog. Item taps either start an unlock through
 * UnlockPoetryManager, whose success reloads the list, or open a study screen, objective dialog or
 * web page, stopping the map music first.
 */
package com.fenmezo.gushi.ui.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.util.ImageLoader;
import app.core.util.LogUtil;
import app.core.util.LottieUtil;
import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.DownloadListAdapter;
import com.fenmezo.gushi.presenter.MapRequest;
import com.fenmezo.gushi.bean.response.MapBean;
import com.fenmezo.gushi.bean.response.MapExpandBean;
import com.fenmezo.gushi.bean.response.MapPoetBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.CacheVideoDialog;
import com.fenmezo.gushi.ui.dialog.ObjectiveDialog;
import com.fenmezo.gushi.ui.iview.MapView;
import com.fenmezo.gushi.ui.view.KeyCountView;
import com.fenmezo.gushi.ui.view.mapItem.BaseMapItemView;
import com.fenmezo.gushi.ui.view.mapItem.MapExpandItemView;
import com.fenmezo.gushi.ui.view.mapItem.MapItemView;
import com.fenmezo.gushi.ui.view.mapItem.MapPoetItemView;
import com.soldador.manager.AudioManager;
import com.soldador.manager.EventTracker;
import com.soldador.manager.LoginManager;
import com.soldador.manager.UnlockPoetryManager;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:诗词地图
 */
public class StudyMapActivity extends BaseActivity implements MapView {
    /**
     * 动画ImageView
     */
    private ImageView gooseImage, petalImage, waterfallImage, snowImageLeft, boatImageLeft, snowImageRight, boatImageRight;

    /**
     * Lottie drawables for the scenery. Each is shown in its matching ImageView, loops forever,
     * and is released and nulled by clearAnimations. The snow and boat drawables stay null until
     * updateMapWidth creates them.
     */
    private LottieDrawable
            petalAnim, waterfallAnim, gooseAnim, snowAnimLeft, snowAnimRight, boatAnimLeft, boatAnimRight;

    /**
     * Fixed chrome. The back button is created and the title is found in initView, the footer is
     * scaled there, and the background gets one static image.
     */
    private ImageView backgroundImage, titleImage, backButton, footerImage;

    /**
     * Shows userKeyCount. Tapping it opens the login flow for tourists and loads invite info for
     * everyone else.
     */
    private KeyCountView keyCountView;

    /**
     * Issues the list request chosen by landType. onRetry recreates it if it is still null.
     */
    private MapRequest presenter;

    /**
     * At most one objective dialog is kept; showPoetryDialog dismisses the previous one before
     * building a new one.
     */
    private ObjectiveDialog poetryDialog;

    /**
     * Parent of both scenery and item views. Items are removed and re-added on every list refresh,
     * so child order decides what draws on top.
     */
    private RelativeLayout mapLayout;

    /**
     * Scrolled by the delayed smoothScrollBy after items are built, to bring the last studied item
     * toward the screen center.
     */
    private HorizontalScrollView scrollView;

    /**
     * 是否正在跳转学习页，防止重复跳转
     */
    private boolean isNavigating = false;

    /**
     * 视频弹框
     */
    private CacheVideoDialog videoDialog;

    /**
     * contentWidth is the map width in pixels, set by computeMapWidth and clamped by
     * updateMapWidth. landType picks the data source and target screens: 1 loads category poems, 2
     * the video list, 3 the extended poetry; any other value loads nothing. lastPoetryId is the
     * intent's poetryId, 0 when absent. When it is above 0 it marks the item to scroll to and
     * routes the back key to HomeActivity.
     */
    private int contentWidth, landType, categoryId, lastPoetryId;

    // 钥匙数量
    private int userKeyCount;

    /**
     * True for a tourist session. Only then is loginManager created, and the flag is passed on to
     * the study and land screens.
     */
    private boolean tourist;

    // 地图Item
    private List<BaseMapItemView> itemViews = new ArrayList<>();

    /**
     * Tag for LogUtil and Log output.
     */
    private String logTag = "StudyMapActivity";

    /**
     * Both widths are set to contentWidth so the edge decoration and content grow with the map.
     */
    private LinearLayout decorLayout, contentLayout;

    /**
     * Null unless tourist, so callers either check it or reach it only on the tourist path.
     */
    private LoginManager loginManager;

    /**
     * Callbacks from UnlockPoetryManager. After an unlock, the list for the current landType is
     * requested again, so item states and the key count are refreshed through the MapView
     * callbacks.
     */
    private UnlockPoetryManager.UnlockListener actionListener = new UnlockPoetryManager.UnlockListener() {

        // Passes 4 and the friend count to requestShare. All four share callbacks are empty, so
        // share results are not acted on here.
        @Override
        public void onShareHelp(int friends) {
            requestShare(4, friends, new UMShareListener() {
                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                }

                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }
            });
        }

        // Same three-way landType dispatch as initView and onRetry; keep all three in step if a
        // land type is added.
        @Override
        public void onUnlocked() {
            if (landType
                    == 1) {
                presenter.loadCatePoems(categoryId, tourist);
            } else if (landType
                    == 2) {
                presenter.loadVideoList();
            } else if (landType
                    == 3) {
                presenter.loadPoetryExt(categoryId);
            }
        }
    };

    //  诗词地图点击事件
    private MapPoetItemView.MapPoetListener poetItemListener = new MapPoetItemView.MapPoetListener() {
        // A null item or state 0 only shows a toast. Any other state starts the unlock flow with
        // the poet id and the key count from the last map response.
        @Override
        public void onStateClick(MapPoetBean.MapPoetItemBean itemBean) {
            if (itemBean == null || itemBean.getState() == 0) {
                showToast("敬请期待");
            } else {
                mapManager.startUnlock(itemBean.getName(), itemBean.getPoetId(), landType,
                        userKeyCount);
            }
        }

        // Goes straight to the study screen, passing the poet id in the poetryId slot.
        @Override
        public void onPressFinished(MapPoetBean.MapPoetItemBean itemBean) {
            startStudyPoem(itemBean.getPoetId(), itemBean.getName());
        }
    };

    /**
     * 地图Item点击事件
     */
    private MapItemView.PoetryActionListener poetryItemListener
            = new MapItemView.PoetryActionListener() {
        // Starts the unlock flow for the poem, handing over the current key count from the last
        // map response.
        @Override
        public void onPoetrySelected(final MapBean.PoetryListBean poetryBean) {
            mapManager.startUnlock(poetryBean.getName(), poetryBean.getPoetryId(), landType,
                    userKeyCount);
        }

        // Shows the lesson objective first; the study screen opens only when the dialog is
        // confirmed.
        @Override
        public void onStartStudy(MapBean.PoetryListBean poetryBean) {
            // 去上课
            showPoetryDialog(poetryBean.getPoetryId(), poetryBean.getObjective(),
                    poetryBean.getName());
            EventTracker.onEvent(StudyMapActivity.this, "clickMapStoryHouse");
        }

        // Opens the report URL in WebActivity after stopping the map music; this activity is not
        // finished.
        @Override
        public void onOpenReport(String url) {
            openWebPage(url);
        }

        // An empty or null card URL shows a toast instead of the page. The click is tracked either
        // way.
        @Override
        public void onReview(MapBean.PoetryListBean poetryBean) {
            if (!TextUtils.isEmpty(poetryBean.getCardUrl())) {
                openCardPage(poetryBean.getCardUrl());
            } else {
                showToast("还没有解锁哦～");
            }
            EventTracker.onEvent(StudyMapActivity.this, "clickMapPoetryCard");
        }

        // Locked items start the tourist login flow. For signed-in users loginManager is null and
        // nothing happens.
        @Override
        public void onLocked() {
            if (loginManager != null) {
                loginManager.loadData();
            }
        }
    };

    private MapExpandItemView.MapExpandListener expandItemListener
            = new MapExpandItemView.MapExpandListener() {
        // Mirrors the poet listener: a null item or state 0 shows a toast, and any other state
        // starts unlocking by poetry id.
        @Override
        public void onSpecialItemClick(MapExpandBean.MapExpandItemBean itemBean) {
            if (itemBean == null || itemBean.getState() == 0) {
                showToast("敬请期待");
            } else {
                mapManager.startUnlock(itemBean.getName(), itemBean.getPoetryId(), landType,
                        userKeyCount);
            }
        }

        // Opens the study screen for the chosen extended item.
        @Override
        public void onItemClick(MapExpandBean.MapExpandItemBean itemBean) {
            startStudyPoem(itemBean.getPoetryId(), itemBean.getName());
        }
    };

    /**
     * 返回至home/land
     */
    private void backToHome() {
        // Scenery and item views are torn down before leaving, because this activity finishes
        // below.
        clearAnimations();
        AudioManager.getInstance().stopBgm("map", AudioManager.Effects.MAINLAND_BGM);
        Intent intent;
        // Coming from a specific last poem returns to HomeActivity. Otherwise land types 1 and 3
        // return to their land screen with the same category, type and tourist flag, and anything
        // else goes home.
        if (lastPoetryId > 0) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            if (landType == 1 || landType == 3) {
                intent = new Intent(this, LandActivity.class);
                intent.putExtra("tourist", tourist);
                intent.putExtra("cateId", categoryId);
                intent.putExtra("landType", landType);

            } else {
                intent = new Intent(this, HomeActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * 打开卡片页面
     */
    private void openCardPage(String url) {
        // 打开网页的时候停止音乐播放
        AudioManager.getInstance().stopBgm("map", AudioManager.Effects.MAINLAND_BGM);
        // Unlike startStudyPoem, this keeps the map alive with its animations, so going back shows
        // it again. onRestart and onResume then restart the music.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 开始学习
     */
    private void startStudyPoem(int poetryId, String poetryName) {
        // Animations and music stop first, then this activity finishes, so going back from the
        // study screen does not return here.
        clearAnimations();
        AudioManager.getInstance().stopBgm("map",
                AudioManager.Effects.MAINLAND_BGM);
        Intent intent;
        // Land type 1 uses the full study screen; types 2 and 3 and any other value use the
        // video-only one.
        if (landType == 1) {
            intent = new Intent(this, StudyPoemActivity.class);
        } else {
            // 其他
            intent = new Intent(this, StudyPoemOnlyVideoActivity.class);
        }
        intent.putExtra("tourist", tourist);
        intent.putExtra("poetryId", poetryId);
        intent.putExtra("poetryName", poetryName);
        intent.putExtra("cateId", categoryId);
        intent.putExtra("landType", landType);
        startActivity(intent);
        finish();
        isNavigating = false;
    }

    /**
     * Rebuilds the map from extended-poetry items. showPoetryItems and showPoetItems follow the
     * same steps and differ only in item view type and id getter. An empty or null list returns
     * early and leaves the existing items in place.
     */
    private void showExpandItems(ArrayList<MapExpandBean.MapExpandItemBean> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        // Old item views stop their animations and leave mapLayout before new ones are added, so a
        // reload never stacks two sets.
        if (itemViews.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).stopAnimations();
                mapLayout.removeView(itemViews.get(i));
            }
            itemViews.clear();
        }
        // The width is updated before any item exists. updateMapWidth may add snow and boat views
        // at this point, so they sit before the items in child order.
        computeMapWidth(items.size());
        int itemWidth = ScreenUtil.getDimensionPx(2131100126),
                itemHeight = ScreenUtil.getDimensionPx(2131100106);
        // 创建Item
        int gotoPoetryId = 0;
        // Each index gets its fixed slot from createItemLayoutParams. When an item's id equals
        // lastPoetryId, its left margin is kept as the scroll target; with duplicate ids the last
        // match wins.
        for (int i = 0; i <= items.size() - 1; i++) {
            MapExpandItemView itemView = new MapExpandItemView(this);
            RelativeLayout.LayoutParams layoutParams =
                    createItemLayoutParams(i, itemWidth, itemHeight);
            if (lastPoetryId > 0 && items.get(i).getPoetryId() == lastPoetryId) {
                // 有上次学习的poetryId
                gotoPoetryId = layoutParams.leftMargin;
            }
            itemView.setLayoutParams(layoutParams);
            itemView.bind(items.get(i));
            itemView.setMapExpandListener(expandItemListener);
            mapLayout.addView(itemView);
            itemViews.add(itemView);
        }

        // Scroll distance that centers the target item: left margin minus half the screen plus
        // half an item, e.g. 1500 - 1080/2 + 200/2 = 1060 px. A zero or negative result skips
        // scrolling. That includes no match, where the target stays 0, while the item is narrower
        // than the screen. The 300 ms delayed post lets the widened layout settle before
        // scrolling.
        final int gotoLeftPadding = gotoPoetryId - ScreenUtil.getScreenWidth() / 2 + itemWidth / 2;
        if (gotoLeftPadding > 0) {
            App.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollBy(gotoLeftPadding, 0);
                }
            }, 300);
        }
    }

    /**
     * Title image resource chosen by updateThemeResource and loaded in initView. It stays 0 until
     * a case matches.
     */
    private int themeResId;

    /**
     * 获取顶部地图标题资源
     */
    private void updateThemeResource() {
        // Land types 1 and 3 map category ids to title images, and some images are shared between
        // the two types; type 2 has one fixed image. Unlisted category ids leave themeResId
        // unchanged. initView reads the result, so handleIntent has to run before it.
        if (landType == 1) {
            switch (categoryId) {
                case 1:
                    themeResId = 2131493101;
                    break;
                case 2:
                    themeResId = 2131493102;
                    break;
                case 3:
                    themeResId = 2131493103;
                    break;
                case 4:
                    themeResId = 2131493104;
                    break;
                case 5:
                    themeResId = 2131493105;
                    break;
                case 6:
                    themeResId = 2131493106;
                    break;
                case 7:
                    themeResId = 2131493107;
                    break;
            }
        } else if (landType == 3) {
            switch (categoryId) {
                case 1:
                    themeResId = 2131493101;
                    break;
                case 2:
                    themeResId = 2131493104;
                    break;
                case 3:
                    themeResId = 2131493108;
                    break;
                case 4:
                    themeResId = 2131493106;
                    break;
                case 5:
                    themeResId = 2131493109;
                    break;
            }
        } else if (landType == 2) {
            themeResId = 2131493111;
        }
    }

    /**
     * 显示诗词地图Items
     */
    private void showPoetryItems(List<MapBean.PoetryListBean> poetryList) {
        // Rebuilds the map from category poems; these item views also receive the tourist flag. An
        // empty or null list returns early.
        if (poetryList == null || poetryList.size() <= 0) {
            return;
        }
        if (itemViews.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).stopAnimations();
                mapLayout.removeView(itemViews.get(i));
            }
            itemViews.clear();
        }
        computeMapWidth(poetryList.size());
        int itemWidth = ScreenUtil.getDimensionPx(2131100126),
                itemHeight = ScreenUtil.getDimensionPx(2131100106);

        // 创建Item
        int gotoPoetryId = 0;
        // Same slot layout and last-poem scroll target as in showExpandItems.
        for (int i = 0; i <= poetryList.size() - 1; i++) {
            MapItemView itemView = new MapItemView(this);
            RelativeLayout.LayoutParams layoutParams =
                    createItemLayoutParams(i, itemWidth, itemHeight);
            if (lastPoetryId > 0 && poetryList.get(i).getPoetryId() == lastPoetryId) {
                // 有上次学习的poetryId
                gotoPoetryId = layoutParams.leftMargin;
            }
            itemView.setLayoutParams(layoutParams);
            itemView.bindPoetry(poetryList.get(i), tourist);
            itemView.setListener(poetryItemListener);
            mapLayout.addView(itemView);
            itemViews.add(itemView);
        }

        // Same centering formula and delayed scroll as in showExpandItems.
        final int gotoLeftPadding = gotoPoetryId - ScreenUtil.getScreenWidth() / 2 + itemWidth / 2;
        if (gotoLeftPadding > 0) {
            App.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollBy(gotoLeftPadding, 0);
                }
            }, 300);
        }
    }

    /**
     * Rebuilds the map for poet entries, matching lastPoetryId against each poet id. An empty or
     * null list returns early.
     */
    private void showPoetItems(ArrayList<MapPoetBean.MapPoetItemBean> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        if (itemViews.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).stopAnimations();
                mapLayout.removeView(itemViews.get(i));
            }
            itemViews.clear();
        }
        computeMapWidth(items.size());

        // 创建Item
        int itemWidth = ScreenUtil.getDimensionPx(2131100126),
                itemHeight = ScreenUtil.getDimensionPx(2131100106);
        int gotoPoetryId = 0;
        for (int i = 0; i <= items.size() - 1; i++) {
            MapPoetItemView itemView = new MapPoetItemView(this);
            RelativeLayout.LayoutParams layoutParams =
                    createItemLayoutParams(i, itemWidth, itemHeight);
            if (lastPoetryId > 0 && items.get(i).getPoetId() == lastPoetryId) {
                // 有上次学习的
                gotoPoetryId = layoutParams.leftMargin;
            }
            itemView.setLayoutParams(layoutParams);
            itemView.bindItem(items.get(i));
            itemView.setMapPoetListener(poetItemListener);
            mapLayout.addView(itemView);
            itemViews.add(itemView);
        }

        final int gotoLeftPadding = gotoPoetryId - ScreenUtil.getScreenWidth() / 2 + itemWidth / 2;
        if (gotoLeftPadding > 0) {
            App.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollBy(gotoLeftPadding, 0);
                }
            }, 300);
        }
    }

    /**
     * 创建Item的布局参数, 位置按下标决定
     */
    private RelativeLayout.LayoutParams createItemLayoutParams(int index, int width, int height) {
        // Positions come from a fixed table of 16 slots, indexes 0 to 15, built from dimension
        // resources. Slot 0 is anchored to the parent bottom with a bottom margin; slots 1 to 15
        // use top and left margins. Any other index gets only the size, so that view lands at the
        // parent's top-left.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(width, height);
        int topMargin, leftMargin;
        switch (index) {
            case 0:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = ScreenUtil.getDimensionPx(2131099994);
                leftMargin = ScreenUtil.getDimensionPx(2131100107);
                params.leftMargin = leftMargin;
                break;
            case 1:
                topMargin = ScreenUtil.getDimensionPx(2131100180);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100222);
                params.leftMargin = leftMargin;
                break;
            case 2:
                topMargin = ScreenUtil.getDimensionPx(2131099875);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131099837);
                params.leftMargin = leftMargin;
                break;
            case 3:
                topMargin = ScreenUtil.getDimensionPx(2131099913);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131099928);
                params.leftMargin = leftMargin;
                break;
            case 4:
                topMargin = ScreenUtil.getDimensionPx(2131100034);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131099991);
                params.leftMargin = leftMargin;
                break;
            case 5:
                topMargin = ScreenUtil.getDimensionPx(2131099850);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100074);
                params.leftMargin = leftMargin;
                break;
            case 6:
                topMargin = ScreenUtil.getDimensionPx(2131099870);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100112);
                params.leftMargin = leftMargin;
                break;
            case 7:
                topMargin = ScreenUtil.getDimensionPx(2131100045);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100131);
                params.leftMargin = leftMargin;
                break;
            case 8:
                topMargin = ScreenUtil.getDimensionPx(2131100045);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100150);
                params.leftMargin = leftMargin;
                break;
            case 9:
                topMargin = ScreenUtil.getDimensionPx(2131100180);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100160);
                params.leftMargin = leftMargin;
                break;
            case 10:
                topMargin = ScreenUtil.getDimensionPx(2131099876);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100184);
                params.leftMargin = leftMargin;
                break;
            case 11:
                topMargin = ScreenUtil.getDimensionPx(2131099915);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100201);
                params.leftMargin = leftMargin;
                break;
            case 12:
                topMargin = ScreenUtil.getDimensionPx(2131100034);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100215);
                params.leftMargin = leftMargin;
                break;
            case 13:
                topMargin = ScreenUtil.getDimensionPx(2131099850);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100231);
                params.leftMargin = leftMargin;
                break;
            case 14:
                topMargin = ScreenUtil.getDimensionPx(2131099870);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100241);
                params.leftMargin = leftMargin;
                break;
            case 15:
                topMargin = ScreenUtil.getDimensionPx(2131100071);
                params.topMargin = topMargin;
                leftMargin = ScreenUtil.getDimensionPx(2131100249);
                params.leftMargin = leftMargin;
                break;
        }
        return params;
    }

    /**
     * 缩放地图宽度
     */
    private void updateMapWidth() {
        // Clamps contentWidth between a minimum and a maximum dimension, then applies it to the
        // decoration and content layouts.
        if (contentWidth < ScreenUtil.getDimensionPx(2131100080)) {
            contentWidth = ScreenUtil.getDimensionPx(2131100080);
        }
        if (contentWidth > ScreenUtil.getDimensionPx(2131100262)) {
            contentWidth = ScreenUtil.getDimensionPx(2131100262);
        }
        LogUtil.log(logTag, "[initMapWidth] contentWidth:" + contentWidth);
        decorLayout.getLayoutParams().width = contentWidth;
        contentLayout.getLayoutParams().width = contentWidth;

        // After the lower clamp this test passes. The null check means the left snow and boat are
        // created once, on the first call, and kept afterwards.
        if (contentWidth >= ScreenUtil.getDimensionPx(2131100080)) {
            if (snowImageLeft == null) {
                snowImageLeft = new ImageView(this);
                RelativeLayout.LayoutParams snowParams =
                        new RelativeLayout.LayoutParams(
                                ScreenUtil.getDimensionPx(2131100230),
                                ViewGroup.LayoutParams.MATCH_PARENT);
                int leftMargin = ScreenUtil.getDimensionPx(2131099884);
                snowParams.leftMargin = leftMargin;
                snowImageLeft.setLayoutParams(snowParams);
                mapLayout.addView(snowImageLeft);
                snowAnimLeft = new LottieDrawable();
                snowAnimLeft.setImagesAssetsFolder("anim/images/snow");
                // fromFileSync parses the JSON on the calling thread, so each call here blocks the
                // UI thread while the asset loads.
                LottieComposition composition = LottieComposition.Factory.fromFileSync(this,
                        "anim/json/snow.json");
                snowAnimLeft.setComposition(composition);
                snowAnimLeft.setRepeatCount(LottieDrawable.INFINITE);
                snowImageLeft.setImageDrawable(snowAnimLeft);
                snowAnimLeft.playAnimation();

                boatImageLeft = new ImageView(this);
                RelativeLayout.LayoutParams boatParams =
                        new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100192),
                                (int) ScreenUtil.scaleForScreen(400));
                boatParams.leftMargin = ScreenUtil.getDimensionPx(2131099860);
                boatParams.topMargin = ScreenUtil.getDimensionPx(2131100017);
                boatImageLeft.setLayoutParams(boatParams);
                mapLayout.addView(boatImageLeft);
                boatAnimLeft = new LottieDrawable();
                boatAnimLeft.setImagesAssetsFolder("anim/images/boat");
                LottieComposition boatComposition = LottieComposition.Factory.fromFileSync(this,
                        "anim/json/boat.json");
                boatAnimLeft.setComposition(boatComposition);
                boatAnimLeft.setRepeatCount(LottieDrawable.INFINITE);
                boatImageLeft.setImageDrawable(boatAnimLeft);
                boatAnimLeft.playAnimation();
            }
        }
        // The right-hand pair appears only once the map reaches a larger width threshold. Like the
        // left pair it is built once; the snowImageRight check guards both right views.
        if (contentWidth >= ScreenUtil.getDimensionPx(2131100233)) {
            if (snowImageRight == null) {
                // 右边的船和雪景
                boatImageRight = new ImageView(this);
                RelativeLayout.LayoutParams boatParams =
                        new RelativeLayout.LayoutParams((int) ScreenUtil.scaleForScreen(640),
                                (int) ScreenUtil.scaleForScreen(400));
                boatParams.leftMargin = ScreenUtil.getDimensionPx(2131100188);
                boatParams.topMargin = ScreenUtil.getDimensionPx(2131100017);
                boatImageRight.setLayoutParams(boatParams);
                mapLayout.addView(boatImageRight);


                snowImageRight = new ImageView(this);
                RelativeLayout.LayoutParams snowParams =
                        new RelativeLayout.LayoutParams((int) ScreenUtil.scaleForScreen(800),
                                ViewGroup.LayoutParams.MATCH_PARENT);
                int leftMargin = ScreenUtil.getDimensionPx(2131100193);
                snowParams.leftMargin = leftMargin;
                snowImageRight.setLayoutParams(snowParams);
                mapLayout.addView(snowImageRight);
                snowAnimRight = new LottieDrawable();
                snowAnimRight.setImagesAssetsFolder("anim/images/snow");
                LottieComposition snowComposition = LottieComposition.Factory.fromFileSync(this,
                        "anim/json/snow.json");
                snowAnimRight.setComposition(snowComposition);
                snowAnimRight.setRepeatCount(LottieDrawable.INFINITE);
                snowImageRight.setImageDrawable(snowAnimRight);
                snowAnimRight.playAnimation();

                boatAnimRight = new LottieDrawable();
                boatAnimRight.setImagesAssetsFolder("anim/images/boat");
                LottieComposition boatComposition = LottieComposition.Factory.fromFileSync(this,
                        "anim/json/boat.json");
                boatAnimRight.setComposition(boatComposition);
                boatAnimRight.setRepeatCount(LottieDrawable.INFINITE);
                boatImageRight.setImageDrawable(boatAnimRight);
                boatAnimRight.playAnimation();
            }
        }
    }

    /**
     * 地图宽度会根据Item数量变化
     */
    private void computeMapWidth(int itemCount) {
        // Width = base + one item width + an extra that depends on the count. Counts 1 to 5 share
        // one extra, and counts 6 to 16 each have their own. A zero or negative count returns
        // without changing the width; counts above 16 keep the extra at 0.
        int baseWidth = ScreenUtil.getDimensionPx(2131100041),
                itemWidth = ScreenUtil.getDimensionPx(2131100126),
                extraWidth = 0;

        if (itemCount <= 0) {
            return;
        } else if (itemCount == 1) {
            extraWidth = ScreenUtil.getDimensionPx(2131099991);
        } else if (itemCount == 2) {
            extraWidth = ScreenUtil.getDimensionPx(2131099991);
        } else if (itemCount == 3) {
            extraWidth = ScreenUtil.getDimensionPx(2131099991);
        } else if (itemCount == 4) {
            extraWidth = ScreenUtil.getDimensionPx(2131099991);
        } else if (itemCount == 5) {
            extraWidth = ScreenUtil.getDimensionPx(2131099991);
        } else if (itemCount == 6) {
            extraWidth = ScreenUtil.getDimensionPx(2131100074);
        } else if (itemCount == 7) {
            extraWidth = ScreenUtil.getDimensionPx(2131100112);
        } else if (itemCount == 8) {
            extraWidth = ScreenUtil.getDimensionPx(2131100131);
        } else if (itemCount == 9) {
            extraWidth = ScreenUtil.getDimensionPx(2131100150);
        } else if (itemCount == 10) {
            extraWidth = ScreenUtil.getDimensionPx(2131100160);
        } else if (itemCount == 11) {
            extraWidth = ScreenUtil.getDimensionPx(2131100184);
        } else if (itemCount == 12) {
            extraWidth = ScreenUtil.getDimensionPx(2131100201);
        } else if (itemCount == 13) {
            extraWidth = ScreenUtil.getDimensionPx(2131100215);
        } else if (itemCount == 14) {
            extraWidth = ScreenUtil.getDimensionPx(2131100231);
        } else if (itemCount == 15) {
            extraWidth = ScreenUtil.getDimensionPx(2131100241);
        } else if (itemCount == 16) {
            extraWidth = ScreenUtil.getDimensionPx(2131100249);
        }

        // updateMapWidth then clamps this sum to the minimum and maximum dimensions and resizes
        // the layouts.
        contentWidth = baseWidth + itemWidth + extraWidth;
        updateMapWidth();
    }

    /**
     * 打开网页
     */
    private void openWebPage(String url) {
        // Stops the map music and opens the URL without finishing, so back returns to the map.
        AudioManager.getInstance().stopBgm("map", AudioManager.Effects.MAINLAND_BGM);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 显示课堂目标
     */
    private void showPoetryDialog(final int poetryId, MapBean.ObjectiveBean objective, final String poetryName) {
        // Any open objective dialog is dismissed and dropped, so at most one is shown.
        if (poetryDialog != null) {
            poetryDialog.dismiss();
            poetryDialog = null;
        }
        poetryDialog = new ObjectiveDialog(StudyMapActivity.this, new ObjectiveDialog.ObjectiveDialogListener() {
            @Override
            public void close() {
            }

            @Override
            public void onConfirmClick() {
                // Blocks a second confirm tap from launching a second study screen.
                if (isNavigating) {
                    return;
                }
                startStudyPoem(poetryId, poetryName);
                isNavigating = true;
            }
        });
        poetryDialog.showObjective(objective);
        poetryDialog.setTitle(poetryName);
        poetryDialog.show();
    }

    /**
     * 显示视频对话框
     */
    private void showVideoDialog() {
        // Returns early when the dialog is already showing. Otherwise it reuses the single cached
        // dialog, creating it on first use.
        if (videoDialog != null && videoDialog.isShowing()) {
            return;
        }
        if (videoDialog == null) {
            videoDialog = new CacheVideoDialog(StudyMapActivity.this, new DownloadListAdapter.OnVideoClickListener() {
                @Override
                public void onVideoClick(String url) {
                    // Passes the chosen URL and type 3 to VideoShowDetailActivity; the dialog is
                    // dismissed before the screen starts.
                    Intent intent = new Intent(StudyMapActivity.this, VideoShowDetailActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("type", 3);
                    videoDialog.dismiss();
                    StudyMapActivity.this.startActivity(intent);
                }
            });
        }
        videoDialog.show();
    }

    @Override
    protected void onRetry() {
        // Shows the loading dialog again and repeats the landType dispatch. The presenter is
        // recreated only if it is missing.
        super.onRetry();
        showMessageDialog("", -1);
        if (presenter == null) {
            presenter = new MapRequest(this);
        }
        if (landType == 1) {
            presenter.loadCatePoems(categoryId, tourist);
        } else if (landType == 2) {
            presenter.loadVideoList();
        } else if (landType == 3) {
            presenter.loadPoetryExt(categoryId);
        }
    }

    @Override
    public void showMap(MapBean mapBean) {
        // Items are rebuilt first, then the key count used by every unlock call is stored and
        // displayed.
        showPoetryItems(mapBean.getPoetry_list());
        // 钥匙数量
        userKeyCount = mapBean.getUsernotKey();
        keyCountView.setKeyCount(userKeyCount);
        // 置前雪景
        if (snowImageLeft != null) {
            // Items were added after the snow views, so they would draw over the snow.
            // bringToFront moves each snow view to the end of mapLayout's children.
            snowImageLeft.bringToFront();
        }
        if (snowImageRight != null) {
            snowImageRight.bringToFront();
        }

        dismissMessageDialog();
    }

    @Override
    public void onRequestError(int requestTag, String errorInfo, boolean canRetry) {
        // Request tag 309 tears down animations and item views before the base class handles the
        // error; other tags go straight to the base class.
        if (requestTag == 309) {
            clearAnimations();
        }
        super.onRequestError(requestTag, errorInfo, canRetry);
    }

    @Override
    public void showMapPoet(MapPoetBean mapPoetBean) {
        showPoetItems(mapPoetBean.getList());
        // 钥匙数量
        userKeyCount = mapPoetBean.getUsernotKey();
        // Same order as showMap, but only the left snow view is brought forward afterwards.
        keyCountView.setKeyCount(userKeyCount);
        // 置前雪景
        snowImageLeft.bringToFront();

        dismissMessageDialog();
    }

    @Override
    public void showMapExpand(MapExpandBean mapExpandBean) {
        // Same steps as showMapPoet, for the extended list.
        showExpandItems(mapExpandBean.getList());
        // 钥匙数量
        userKeyCount = mapExpandBean.getUsernotKey();
        keyCountView.setKeyCount(userKeyCount);
        // 置前雪景
        snowImageLeft.bringToFront();

        dismissMessageDialog();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Base handling runs first. A null intent leaves every field at its default, and land type
        // 0 loads nothing.
        super.handleIntent(intent);
        if (intent == null) {
            return;
        }
        // Missing extras default to 0 or false. lastPoetryId 0 disables both the scroll target and
        // the HomeActivity back route.
        categoryId = intent.getIntExtra("cateId", 0);
        lastPoetryId = intent.getIntExtra("poetryId", 0);
        landType = intent.getIntExtra("landType", 0);
        tourist = intent.getBooleanExtra("tourist", false);
        if (tourist) {
            // For tourists, a finished login clears the map, starts LoginActivity and closes this
            // screen.
            loginManager = new LoginManager(StudyMapActivity.this, new LoginManager.LoginCallback() {
                @Override
                public void onLoginFinished() {
                    clearAnimations();
                    Intent intent = new Intent(StudyMapActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        // Picks the title image now so initView can load it.
        updateThemeResource();
    }

    @Override
    protected void onDestroy() {
        Log.e(logTag, "onDestroy");
        // Closes the unlock manager before the base teardown and the page-end tracking.
        mapManager.close();
        super.onDestroy();
        EventTracker.onPageEnd("pageCourse");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes through backToHome, which picks the target screen and finishes;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Created in initView and used by every unlock path: the three item listeners and the key
     * counter click.
     */
    private UnlockPoetryManager mapManager;

    /**
     * Releases each Lottie drawable and nulls its field, so a repeated call skips it, then removes
     * every item view. The scenery ImageViews themselves stay in the layout.
     */
    private void clearAnimations() {
        // 释放动画
        if (petalAnim != null) {
            LottieUtil.releaseLottie(petalAnim);
            petalAnim = null;
        }
        if (waterfallAnim != null) {
            LottieUtil.releaseLottie(waterfallAnim);
            waterfallAnim = null;
        }
        if (gooseAnim != null) {
            LottieUtil.releaseLottie(gooseAnim);
            gooseAnim = null;
        }
        if (snowAnimLeft != null) {
            LottieUtil.releaseLottie(snowAnimLeft);
            snowAnimLeft = null;
        }
        if (boatAnimLeft != null) {
            LottieUtil.releaseLottie(boatAnimLeft);
            boatAnimLeft = null;
        }
        if (snowAnimRight != null) {
            LottieUtil.releaseLottie(snowAnimRight);
            snowAnimRight = null;
        }
        if (boatAnimRight != null) {
            LottieUtil.releaseLottie(boatAnimRight);
            boatAnimRight = null;
        }

        if (itemViews.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).stopAnimations();
                mapLayout.removeView(itemViews.get(i));
            }
            itemViews.clear();
        }
    }

    @Override
    protected void onPause() {
        Log.e(logTag, "onPause");
        super.onPause();
        // Music stops whenever the map is paused; onStart, onRestart and onResume each ask for it
        // to play again.
        AudioManager.getInstance().stopBgm("map", AudioManager.Effects.MAINLAND_BGM);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AudioManager.getInstance().playBgm("map",
                AudioManager.Effects.MAINLAND_BGM);
    }

    @Override
    protected void onResume() {
        Log.e(logTag, "onResume");
        super.onResume();
        // 重新播放音乐
        AudioManager.getInstance().playBgm("map",
                AudioManager.Effects.MAINLAND_BGM);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AudioManager.getInstance().playBgm("map",
                AudioManager.Effects.MAINLAND_BGM);
    }

    @Override
    public void initView() {
        // The unlock manager and presenter are created before any view that can call them.
        mapManager = new UnlockPoetryManager(this, actionListener);
        SpUtils.getDefault(this).remove2("guide");
        // The loading dialog stays up until a MapView callback calls dismissMessageDialog.
        showMessageDialog("", -1);
        EventTracker.onPageStart("pageCourse");
        presenter = new MapRequest(this);

        scrollView = findViewById(R.id.scrollView);

        // 地图是滚动，内容是一个RelativeLayout
        mapLayout = findViewById(R.id.studyMapLayout);
        // 左上角返回
        {
            // The back button and key counter go on the content view rather than mapLayout, so
            // they stay fixed while the map scrolls.
            backButton = new ImageView(StudyMapActivity.this);
            FrameLayout.LayoutParams backParams =
                    new FrameLayout.LayoutParams(ScreenUtil.getDimensionPx(2131101115),
                            ScreenUtil.getDimensionPx(2131101115));
            backParams.leftMargin = ScreenUtil.getDimensionPx(2131099912);
            backButton.setLayoutParams(backParams);
            ((ViewGroup) getContentView()).addView(backButton);
            backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            backButton.setImageResource(2131493069);
            backButton.setOnClickListener((View view) -> {
                backToHome();
            });
        }
        // 右上角-钥匙
        {
            keyCountView = new KeyCountView(this);
            FrameLayout.LayoutParams keyParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            keyParams.gravity = Gravity.RIGHT;
            keyParams.rightMargin = ScreenUtil.getDimensionPx(2131099912);

            keyCountView.setLayoutParams(keyParams);
            ((ViewGroup) getContentView()).addView(keyCountView);
            // Tourists go to the login flow; everyone else loads invite info through the unlock
            // manager.
            keyCountView.setOnClickListener((View view) -> {
                if (tourist) {
                    loginManager.loadData();
                } else {
                    mapManager.loadInviteInfo(0);
                }
            });
        }
        // 右上角-视频列表
        if (landType == 2) {
            // Only the video land gets the video-list button. Its right offset is two edge margins
            // plus another dimension, placing it left of the key counter, which sits one edge
            // margin from the right.
            ImageView deckImage = new ImageView(this);
            FrameLayout.LayoutParams keyParams =
                    new FrameLayout.LayoutParams(ScreenUtil.getDimensionPx(2131101115),
                            ScreenUtil.getDimensionPx(2131101115));
            keyParams.gravity = Gravity.RIGHT;
            keyParams.rightMargin = ScreenUtil.getDimensionPx(2131099912) * 2
                    + ScreenUtil.getDimensionPx(2131101459);
            deckImage.setLayoutParams(keyParams);
            ((ViewGroup) getContentView()).addView(deckImage);
            deckImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            deckImage.setImageResource(2131493176);
            deckImage.setOnClickListener((View view) -> {showVideoDialog();});
        }

        backgroundImage = findViewById(R.id.backgroundImage);
        petalImage = findViewById(R.id.petalImage);
        waterfallImage = findViewById(R.id.waterfallImage);
        gooseImage = findViewById(R.id.gooseImage);
        {
            // 底图
            backgroundImage.setImageResource(2131493224);
            // 加载花瓣图
            petalAnim = new LottieDrawable();
            petalAnim.setImagesAssetsFolder("anim/images/petal");
            // Petal, goose and waterfall animations load synchronously from assets and loop until
            // clearAnimations releases them.
            LottieComposition composition = LottieComposition.Factory.fromFileSync(this,
                    "anim/json/petal.json");
            petalAnim.setComposition(composition);
            //  说明 建议动画文件尽可能简单，尽量缩小LottieDrawable的尺寸。在Android上，LottieDrawable尺寸越大，
            // 呈现速度越慢、内存占用越高，并且更消耗CPU。
            petalAnim.setRepeatCount(LottieDrawable.INFINITE);
            petalImage.setImageDrawable(petalAnim);
            petalAnim.playAnimation();
            // 加载大雁
            gooseAnim = new LottieDrawable();
            gooseAnim.setImagesAssetsFolder("anim/images/wild_goose");
            LottieComposition gooseComposition = LottieComposition.Factory.fromFileSync(this,
                    "anim/json/wild_goose.json");
            gooseAnim.setComposition(gooseComposition);
            gooseAnim.setRepeatCount(LottieDrawable.INFINITE);
            gooseImage.setImageDrawable(gooseAnim);
            gooseAnim.playAnimation();
            // 加载瀑布
            waterfallAnim = new LottieDrawable();
            waterfallAnim.setImagesAssetsFolder("anim/images/waterfall");
            LottieComposition waterfallComposition = LottieComposition.Factory.fromFileSync(this,
                    "anim/json/waterfall.json");
            waterfallAnim.setComposition(waterfallComposition);
            // -1 is the same infinite repeat value as the INFINITE constant used for the other
            // animations.
            waterfallAnim.setRepeatCount(-1);
            waterfallImage.setImageDrawable(waterfallAnim);
            waterfallAnim.playAnimation();
        }
        // 大图标题
        titleImage = findViewById(R.id.titleImage);
        {
            RelativeLayout.LayoutParams titleParams =
                    (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
            // The title is positioned by margins on its existing RelativeLayout params. themeResId
            // must already be set by handleIntent.
            titleParams.setMargins(ScreenUtil.getDimensionPx(2131099901),
                    ScreenUtil.getDimensionPx(2131100148),
                    0, 0);
            ImageLoader.loadResIdInFragmentActivity(this, themeResId, titleImage);
        }
        // 地图边缘装饰
        {
            // Seven edge images are appended side by side, each with the same width and stretched
            // to full height with FIT_XY.
            int[] decorImages = new int[]{
                    2131492903, 2131492904,
                    2131492905, 2131492906,
                    2131492907, 2131492908,
                    2131492909};
            decorLayout = findViewById(R.id.decorLayout);
            // 装载图片
            int length = decorImages.length;
            for (int i = 0; i < length; i++) {
                ImageView image = new ImageView(this);
                int decorWidth = ScreenUtil.getDimensionPx(2131099857);
                image.setLayoutParams(
                        new LinearLayout.LayoutParams(decorWidth,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageResource(decorImages[i]);
                decorLayout.addView(image);
            }
        }
        contentLayout = findViewById(R.id.contentLayout);
        {
            // 底部图片
            int footerWidth = ScreenUtil.getDimensionPx(2131100167);
            int footerHeight = ScreenUtil.getDimensionPx(2131100213);

            Drawable drawable =
                    getResources().getDrawable(2131492911);
            // Scale that fits the drawable's intrinsic height to footerHeight, e.g. 300 / 600 =
            // 0.5. Using the same factor on both axes keeps the aspect ratio, and the MATRIX scale
            // type makes the view apply this matrix.
            float footerScale = footerHeight * 1.0f / drawable.getIntrinsicHeight();

            footerImage = findViewById(R.id.footerImage);
            footerImage.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix matrix = new Matrix();
            matrix.setScale(footerScale, footerScale);
            footerImage.setImageMatrix(matrix);
            footerImage.getLayoutParams().width = footerWidth;
            footerImage.getLayoutParams().height = footerHeight;
            footerImage.setImageResource(2131492911);
        }
        // Applies the clamped starting width and, on the first call, adds the left scenery before
        // any data arrives.
        updateMapWidth();
        // 显示地图
        LogUtil.log(logTag, "[initViews] landType:" + landType);
        // landType must already be set by handleIntent. A value of 0 sends no request, and nothing
        // here dismisses the loading dialog.
        if (landType == 1) {
            presenter.loadCatePoems(categoryId, tourist);
        } else if (landType == 2) {
            presenter.loadVideoList();
        } else if (landType == 3) {
            presenter.loadPoetryExt(categoryId);
        }
    }

    @Override
    public int getLayoutId() {
        // Layout resource this screen inflates.
        return 2131427376;
    }


}
