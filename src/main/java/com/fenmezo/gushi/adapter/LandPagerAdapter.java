/*
 * Pages a list of land entries in a ViewPager, each page a LandView that plays a looping Lottie
 * animation chosen from the land's category and the adapter's type. The constructor attaches the
 * adapter and its page-change listener to the pager. landViews keeps one slot per land, holding
 * the live view between instantiateItem and destroyItem, so pause, resume and releaseViews reach
 * only pages that currently exist. Scroll state is tracked in userScrolling, so a release during a
 * swipe is not reported as a land click.
 */
package com.fenmezo.gushi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenmezo.gushi.bean.response.LandBean;
import com.fenmezo.gushi.ui.view.LandView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;
import java.util.List;

public class LandPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    private List<LandBean.LandListBean> lands;
    private List<LandView> landViews;
    /**
     * True while the pager is dragging or settling; only onPageScrollStateChanged sets it.
     */
    private boolean userScrolling = false;
    private OnLandClickListener listener;
    private ViewPager pager;
    /**
     * Selects which category table buildAnimDrawable uses; only 1 and 3 have tables.
     */
    private int type;

    public LandPagerAdapter(Context context, List<LandBean.LandListBean> lands, ViewPager pager, int type) {

        this.context = context;
        this.lands = lands;
        this.pager = pager;
        this.type = type;

        initPager();
    }

    private LandView createLandView(LandBean.LandListBean land, int position) {

        LandView landView = new LandView(context);

        landView.setDrawable(buildAnimDrawable(land.getCateId()));
        landView.setListener(new LandView.LandListener() {

            @Override
            public void onRelease() {

                if (!userScrolling) {
                    // The listener is called without a null check, so setOnLandClickListener must
                    // run before a page can be released while idle. The position passed is the
                    // page index fixed when this view was built.
                    listener.onLandClick(position);
                }
            }
        });

        return landView;
    }

    private Drawable buildAnimDrawable(int cateId) {

        LottieDrawable drawable = new LottieDrawable();

        // 未单独列出的分类沿用该默认动画
        String animFolder = "anim/images/land_nongqingsixiang";
        String animJson = "anim/json/land/land_nongqingsixiang.json";

        // Types 1 and 3 each map category ids to their own folder and JSON pair. Cases that only
        // break keep the default pair, and unmatched ids or any other type leave both paths empty.
        if (type == 1) {
            switch (cateId) {
                case 1:
                    animFolder = "anim/images/land_zuimeishanshui";
                    animJson = "anim/json/land/land_zuimeishanshui.json";
                    break;
                case 2:
                    animFolder = "anim/images/land_tianyuanfengguang";
                    animJson = "anim/json/land/land_tianyuanfengguang.json";
                    break;
                case 3:
                    animFolder = "anim/images/land_shenqingsongbie";
                    animJson = "anim/json/land/land_shenqingsongbie.json";
                    break;
                case 4:
                    animFolder = "anim/images/land_shuzhiyonghuai";
                    animJson = "anim/json/land/land_shuzhiyonghuai.json";
                    break;
                case 5:
                    animFolder = "anim/images/land_geyongwanwu";
                    animJson = "anim/json/land/land_geyongwanwu.json";
                    break;
                case 6:
                    break;
                case 7:
                    animFolder = "anim/images/land_other";
                    animJson = "anim/json/land/land_other.json";
                    break;
                default:
                    animFolder = "";
                    animJson = "";
                    break;
            }
        } else if (type == 3) {
            switch (cateId) {
                case 1:
                    animFolder = "anim/images/land_zuimeishanshui";
                    animJson = "anim/json/land/land_zuimeishanshui.json";
                    break;
                case 2:
                    animFolder = "anim/images/land_shuzhiyonghuai";
                    animJson = "anim/json/land/land_shuzhiyonghuai.json";
                    break;
                case 3:
                    animFolder = "anim/images/land_bieyangqingxu";
                    animJson = "anim/json/land/land_bieyangqingxu.json";
                    break;
                case 4:
                    break;
                case 5:
                    animFolder = "anim/images/land_zhuangmeibiansai";
                    animJson = "anim/json/land/land_zhuangmeibiansai.json";
                    break;
                default:
                    animFolder = "";
                    animJson = "";
                    break;
            }
        } else {
            animFolder = "";
            animJson = "";
        }

        // The drawable is told which asset folder holds the animation's images. The JSON is then
        // parsed synchronously from assets on the calling thread by fromFileSync.
        drawable.setImagesAssetsFolder(animFolder);

        drawable.setComposition(LottieComposition.Factory.fromFileSync(context, animJson));

        drawable.loop(true);

        return drawable;
    }

    private void initPager() {

        // One null slot per land lets set(position, ...) in instantiateItem work for any index, so
        // this list's size has to keep matching lands.
        landViews = new ArrayList<>();

        for (int i = 0; i < lands.size(); i++) {
            landViews.add(null);
        }

        // landViews is filled before the adapter is attached, because from here on the pager may
        // start creating pages.
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The view is looked up in landViews rather than taken from object; an empty slot means
        // there is nothing to destroy or remove.
        LandView landView = landViews.get(position);

        if (landView != null) {
            // destroy runs on the LandView before it leaves the container. The slot is then
            // cleared so pause and resume skip it.
            landView.destroy();

            container.removeView(landViews.get(position));

            landViews.set(position, null);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LandView landView = createLandView(lands.get(position), position);

        landViews.set(position, landView);

        container.addView(landViews.get(position));

        return landViews.get(position);
    }

    public void setOnLandClickListener(OnLandClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {

        return lands.size();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

        // Dragging and settling both count as user scrolling; only the idle state clears the flag.
        if (i != ViewPager.SCROLL_STATE_IDLE) {
            userScrolling = true;
        } else {
            userScrolling = false;
        }
    }

    /**
     * 暂停/恢复各页的动画
     */
    public void pause() {
        // Only pages that are currently instantiated have a view to pause or resume; empty slots
        // are skipped.
        for (LandView landView : landViews) {
            if (landView != null) {
                landView.pauseDrawableAnimation();
            }
        }
    }

    public void resume() {
        for (LandView landView : landViews) {
            if (landView != null) {
                landView.startDrawableAnimation();
            }
        }
    }

    public void reset() {


    }

    public void releaseViews() {

        // Each live view is recycled and its slot cleared, which also keeps pause and resume from
        // touching it afterwards.
        for (int i = 0; i < landViews.size(); i++) {

            if (landViews.get(i) != null) {
                landViews.get(i).recycle();
                landViews.set(i, null);
            }
        }
    }

    public interface OnLandClickListener {
        void onLandClick(int pos);
    }
}
