/*
 * Builds one map node for a poet item in two stages: the constructor adds a horizontally centred
 * base image, and bindItem stores the item, creates the title and defers the rest to one-shot
 * global-layout callbacks, because every position is derived from where the base image was laid
 * out. The item's state picks what sits above the base: a floating icon (0 or 1), a looping Lottie
 * avatar (2) or a static icon (3), with the title placed above that. Taps on the state 0/1 icon go
 * straight to the listener, while taps on the avatar or state 3 icon first run a two-step press
 * animation and then report onPressFinished. Each child's view tag is shared state: "anim" marks a
 * press in progress, and an ObjectAnimator marks a running float. stopAnimations and detaching
 * from the window halt the float and the avatar drawable.
 */
package com.fenmezo.gushi.ui.view.mapItem;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.MapPoetBean;
import com.soldador.manager.AudioManager;

/**
 * Map node whose children are created lazily, so most view fields stay null until bindItem has run
 * and the base image has been laid out.
 */
public class MapPoetItemView extends BaseMapItemView {
    private Context context;
    private ImageView baseView;
    private ImageView stateZeroView;
    private ImageView stateThreeView;
    private ImageView avatarView;
    private LottieDrawable avatarAnimation;
    private TextView titleView;
    private ImageView titleDecor;
    /**
     * May be null; only the press-finished path checks for that.
     */
    private MapPoetListener listener;
    /**
     * Set by bindItem and handed to onPressFinished, so the callback reports the most recently
     * bound item.
     */
    private MapPoetBean.MapPoetItemBean poetItem;

    public MapPoetItemView(Context context) {
        this(context, null);
    }

    public MapPoetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBaseView();
    }

    /**
     * 播放点击动画
     */
    private void playPressAnimation(final View view) {
        // The sound plays on every tap, including taps ignored below because a press cycle is
        // already running.
        AudioManager.getInstance().playEffect(AudioManager.Effects.BUTTON);
        String tag = (String) view.getTag();
        // The "anim" tag marks a running press cycle, so repeated taps within the roughly 300 ms
        // of both halves neither restart the shrink nor fire onPressFinished twice.
        if ("anim".equals(tag)) {
            return;
        }
        view.setTag("anim");
        // First half shrinks the view to 90% around its own centre over 150 ms; fill-after holds
        // it at 90% until the second half takes over.
        ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        animation.setDuration(150);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Second half scales back from 90% to 100% over another 150 ms, so the listener
                // fires about 300 ms after the tap.
                ScaleAnimation backAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                backAnimation.setDuration(150);
                backAnimation.setFillBefore(true);
                backAnimation.setFillBefore(true);
                view.startAnimation(backAnimation);
                backAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the tag re-enables presses before the listener is told, so the
                        // next tap can start a new cycle.
                        view.setTag("");
                        if (listener != null) {
                            listener.onPressFinished(poetItem);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 启动浮动动画
     */
    private void startFloatAnimation(View view) {
        // Moves the view from -3 to 3 and back to -3 pixels every 2500 ms, forever; starting and
        // ending at -3 lets each repeat join without a jump.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationY", -3, 3, -3);
        anim1.setDuration(2500);
        anim1.setRepeatCount(ObjectAnimator.INFINITE);
        anim1.start();
        // The animator is parked in the view's tag so cancelFloatAnimation can find and end it
        // later without a separate field.
        view.setTag(anim1);
    }

    /**
     * 初始化基本信息
     */
    private void initBaseView() {
        // Children such as the floating icon, the shrinking press target or a title placed with a
        // negative top margin may reach past this view's bounds, and disabling clipping keeps them
        // drawn.
        setClipChildren(false);
        baseView = new ImageView(context);
        // The base image is sized from dimension resources and centred horizontally; its top and
        // bottom after layout are what bindItem measures from.
        RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100259),
                ScreenUtil.getDimensionPx(2131100115));
        baseParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        baseParams.topMargin = ScreenUtil.getDimensionPx(2131099943);
        baseView.setLayoutParams(baseParams);
        addView(baseView);
    }

    public void setMapPoetListener(MapPoetListener listener) {
        this.listener = listener;
    }

    /**
     * 取消浮动动画
     */
    private void cancelFloatAnimation(View view) {
        // Returns quietly when the view was never created (stateZeroView exists only for states 0
        // and 1) or its tag holds something other than an animator.
        if (view == null) {
            return;
        }
        if (view.getTag() == null) {
            return;
        }
        if (!(view.getTag() instanceof ObjectAnimator)) {
            return;
        }
        ((ObjectAnimator) view.getTag()).end();
    }

    /**
     * 停止动画
     */
    @Override
    public void stopAnimations() {
        // Only one of the two is non-null for a given state: the float exists for states 0 and 1,
        // the avatar drawable for state 2.
        if(stateZeroView != null){
            cancelFloatAnimation(stateZeroView);
        }
        if(avatarAnimation != null){
            // The drawable is stopped before clearComposition releases its loaded animation data.
            avatarAnimation.stop();
            avatarAnimation.clearComposition();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The state icon's float and the avatar drawable are stopped on detach so they do not
        // keep running once the view leaves the window.
        cancelFloatAnimation(stateZeroView);
        if(avatarAnimation != null){
            avatarAnimation.stop();
            avatarAnimation.clearComposition();
        }
    }

    /**
     * 填充诗歌
     */
    public void bindItem(final MapPoetBean.MapPoetItemBean bean) {
        poetItem = bean;
        SpUtils.getDefault(getContext()).getInt("free_poetry_id");
        // A fresh TextView is made on every bind but is only added to the layout later, in the
        // base image's layout callback.
        titleView = new TextView(context);
        titleView.setText(bean.getName());
        titleView.setTextColor(ScreenUtil.getColor2(2131034185));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100370));//诗词名
        titleView.setBackgroundResource(2131493234);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(ScreenUtil.getDimensionPx(2131100029), 0,
                ScreenUtil.getDimensionPx(2131100029), 0);
        // The decoration's top margin is the title's bottom edge, which is only known once the
        // title has been laid out; removing the listener first makes this run once.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                titleDecor = new ImageView(context);
                RelativeLayout.LayoutParams decorParams = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131099936),
                        ScreenUtil.getDimensionPx(2131099811));
                decorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                decorParams.topMargin = titleView.getBottom();
                titleDecor.setLayoutParams(decorParams);
                titleDecor.setImageResource(2131493235);
                addView(titleDecor);
            }
        });
        // Everything below depends on the base image's laid-out top and bottom, so it waits for
        // layout and unregisters itself so a later layout pass does not add the children again.
        baseView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                baseView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //底图垂直中心上移固定偏移
                int annotation = (baseView.getTop() + baseView.getBottom()) / 2 - ScreenUtil.getDimensionPx(2131100228);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        ScreenUtil.getDimensionPx(2131100187));
                titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // States 0 and 1 share a branch; any other value adds no icon, leaves the base
                // image unset and keeps the title's top margin at the layout-params default of 0.
                switch (bean.getState()) {
                    case 0:
                    case 1:
                        stateZeroView = new ImageView(context);
                        RelativeLayout.LayoutParams stateZeroParams = new RelativeLayout.LayoutParams(
                                ScreenUtil.getDimensionPx(2131100237),
                                ScreenUtil.getDimensionPx(2131100237));
                        stateZeroParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // Top margin is annotation minus the icon's own height, so the icon's
                        // bottom sits on the annotation line.
                        stateZeroParams.topMargin = annotation - ScreenUtil.getDimensionPx(2131100237);
                        stateZeroView.setLayoutParams(stateZeroParams);
                        stateZeroView.setImageResource(2131493229);
                        addView(stateZeroView);
                        startFloatAnimation(stateZeroView);

                        stateZeroView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Calls the listener directly with no press animation and no null
                                // check, so setMapPoetListener must have been called before the
                                // icon can be tapped.
                                listener.onStateClick(bean);
                            }
                        });
                        // The same dimension is taken twice, once as the icon height and once as
                        // the gap above it; with annotation 180 and a value of 40 the title's top
                        // is 100.
                        titleParams.topMargin = annotation- ScreenUtil.getDimensionPx(2131100237) - ScreenUtil.getDimensionPx(2131100237);
                        baseView.setImageResource(2131493222);
                        break;
                    case 3:
                        stateThreeView = new ImageView(context);
                        RelativeLayout.LayoutParams stateThreeParams = new RelativeLayout.LayoutParams(
                                ScreenUtil.getDimensionPx(2131100239),
                                ScreenUtil.getDimensionPx(2131099807));
                        stateThreeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // The state 3 icon is as tall as the second dimension, and its bottom
                        // again rests on the annotation line.
                        stateThreeParams.topMargin = annotation - ScreenUtil.getDimensionPx(2131099807);
                        stateThreeView.setImageResource(2131493227);
                        stateThreeView.setLayoutParams(stateThreeParams);
                        addView(stateThreeView);

                        stateThreeView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playPressAnimation(stateThreeView);
                            }
                        });
                        // Title top is annotation minus the state 3 icon height minus the same gap
                        // used in states 0 and 1.
                        titleParams.topMargin = annotation - ScreenUtil.getDimensionPx(2131099807) - ScreenUtil.getDimensionPx(2131100237);
                        baseView.setImageResource(2131493223);
                        break;
                    case 2:
                        //头像动画
                        avatarView = new ImageView(context);
                        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
                                ScreenUtil.getDimensionPx(2131099870),
                                ScreenUtil.getDimensionPx(2131100254));
                        avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        avatarParams.topMargin = annotation-ScreenUtil.getDimensionPx(2131100254);
                        avatarView.setLayoutParams(avatarParams);

                        // The avatar animation is loaded synchronously from assets on this
                        // callback, with its bitmaps taken from the given assets folder, then
                        // looped and played; keeping the drawable in a field lets stopAnimations
                        // and onDetachedFromWindow stop it.
                        avatarAnimation = new LottieDrawable();
                        avatarAnimation.setImagesAssetsFolder("anim/images/map_avatar");
                        LottieComposition avatarSpec = LottieComposition.Factory.fromFileSync(context, "anim/json/map_avatar.json");
                        avatarAnimation.setComposition(avatarSpec);
                        avatarAnimation.loop(true);
                        avatarAnimation.playAnimation();
                        avatarView.setImageDrawable(avatarAnimation);

                        addView(avatarView);
                        avatarView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playPressAnimation(avatarView);
                            }
                        });
                        // Title top is annotation minus the avatar height minus the shared gap,
                        // matching the other two branches.
                        titleParams.topMargin = annotation-ScreenUtil.getDimensionPx(2131100254) - ScreenUtil.getDimensionPx(2131100237);
                        baseView.setImageResource(2131493223);
                        break;
                }
                titleView.setLayoutParams(titleParams);
                titleView.setId(R.id.map_item_title_id);
                // Added last, so in this RelativeLayout the title is drawn over the base image and
                // the state child.
                addView(titleView);
            }
        });
    }

    /**
     * onStateClick receives taps on the state 0/1 icon; onPressFinished fires after the press
     * animation on the avatar or the state 3 icon.
     */
    public interface MapPoetListener {
        /**
         * 状态点击
         */
        void onStateClick(MapPoetBean.MapPoetItemBean poetItem);

        /**
         * 点击播放动画完毕
         */
        void onPressFinished(MapPoetBean.MapPoetItemBean poetItem);
    }

}
