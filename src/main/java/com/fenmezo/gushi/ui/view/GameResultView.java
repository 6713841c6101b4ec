/*
 * Builds the end-of-game screen entirely in code: the result music, layered Lottie animations, the
 * replay and home buttons, and a next arrow. Children are added in draw order: the star, tree and
 * character, then two corner lights, then a full-screen spotlight layer, and finally the buttons
 * so they stay on top and clickable. Button taps are reported through ResultListener. Page
 * tracking starts on attach and ends on detach, when the animations are also stopped. The star
 * animation is built only when setStar is called.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.util.ScreenUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.App;
import com.soldador.manager.AudioManager;
import com.soldador.manager.EventTracker;

/**
 * 游戏结果页面
 */
public class GameResultView extends RelativeLayout {

    private ImageView spotlightView;// 聚光灯
    private ImageView lightLeftView;
    private ImageView lightRightView;
    private ImageView treeView;
    private ImageView libaiView;
    private ImageView starView;

    /**
     * Drawables kept so releaseAnimations can stop them; starAnim stays null until setStar runs.
     */
    private LottieDrawable spotlightAnim;
    private LottieDrawable lightLeftAnim;
    private LottieDrawable lightRightAnim;
    private LottieDrawable treeAnim;
    private LottieDrawable libaiAnim;
    private LottieDrawable starAnim;

    /**
     * 重新学习和返回首页
     */
    private AnimButton replayButton;
    private AnimButton homeButton;
    private LinearLayout buttonLayout;
    /**
     * Package-private; it is disabled on each accepted tap to throttle onNext.
     */
    ImageView nextButton;// 下一首

    private ResultListener listener;
    private Context context;

    public GameResultView(Context context) {
        this(context, null);
    }

    public GameResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        buildViews();
    }

    /**
     * Runs from the constructor. It starts the music before the view is attached and loads every
     * animation file synchronously on the calling thread.
     */
    private void buildViews() {
        // 开启音乐
        AudioManager.getInstance().playBgm("result", AudioManager.Effects.GAME_END_BGM);
        setBackgroundColor(Color.BLACK);

        // 星星
        starView = new LottieAnimationView(context);
        LayoutParams starParams = new LayoutParams((int) ScreenUtil.scaleForScreen(456), (int) ScreenUtil.scaleForScreen(182));
        starParams.addRule(CENTER_HORIZONTAL);
        starParams.addRule(ALIGN_PARENT_BOTTOM);
        starParams.bottomMargin = (int) ScreenUtil.scaleForScreen(525);
        starView.setLayoutParams(starParams);
        addView(starView);

        // 树
        treeView = new ImageView(context);
        LayoutParams treeViewParams = new LayoutParams((int) ScreenUtil.scaleForScreen(572), (int) ScreenUtil.scaleForScreen(168));
        treeViewParams.addRule(CENTER_HORIZONTAL);
        treeViewParams.addRule(ALIGN_PARENT_BOTTOM);
        treeViewParams.bottomMargin = (int) ScreenUtil.scaleForScreen(40);
        treeView.setLayoutParams(treeViewParams);

        // Each animation follows the same pattern: configure a LottieDrawable with the calls
        // below, load its composition, set it as the view's image, then start it.
        treeAnim = new LottieDrawable();
        treeAnim.setImagesAssetsFolder("anim/images/tree");
        LottieComposition treeComposition = LottieComposition.Factory.fromFileSync(context, "anim/json/tree.json");
        treeAnim.setComposition(treeComposition);
        treeAnim.setRepeatCount(-1);
        treeView.setImageDrawable(treeAnim);
        treeAnim.playAnimation();

        addView(treeView);

        //李白
        libaiView = new ImageView(context);
        LayoutParams libaiViewParams = new LayoutParams((int) ScreenUtil.scaleForScreen(350), (int) ScreenUtil.scaleForScreen(390));
        libaiViewParams.addRule(CENTER_HORIZONTAL);
        libaiViewParams.addRule(ALIGN_PARENT_BOTTOM);
        libaiViewParams.bottomMargin = (int) ScreenUtil.scaleForScreen(138);
        libaiView.setLayoutParams(libaiViewParams);

        libaiAnim = new LottieDrawable();
        libaiAnim.setImagesAssetsFolder("anim/images/libai_jump");
        LottieComposition libaicomposition = LottieComposition.Factory.fromFileSync(context, "anim/json/libai_jump.json");
        libaiAnim.setComposition(libaicomposition);
        libaiAnim.setRepeatCount(-1);
        libaiView.setImageDrawable(libaiAnim);
        libaiAnim.playAnimation();

        addView(libaiView);

        // 左聚光灯
        lightLeftView = new ImageView(context);
        // With no alignment rules this light sits in the top-left corner; the right light differs
        // only by ALIGN_PARENT_RIGHT.
        LayoutParams lightLeftParams = new LayoutParams((int) ScreenUtil.scaleForScreen(630), (int) ScreenUtil.scaleForScreen(720));
        lightLeftView.setLayoutParams(lightLeftParams);

        lightLeftAnim = new LottieDrawable();
        lightLeftAnim.setImagesAssetsFolder("anim/images/light_left");
        LottieComposition LightLeftcomposition = LottieComposition.Factory.fromFileSync(context, "anim/json/light_left.json");
        lightLeftAnim.setComposition(LightLeftcomposition);
        lightLeftAnim.loop(true);
        lightLeftView.setImageDrawable(lightLeftAnim);
        lightLeftAnim.playAnimation();

        addView(lightLeftView);

        // 右聚光灯
        lightRightView = new ImageView(context);
        LayoutParams lightRightParams = new LayoutParams((int) ScreenUtil.scaleForScreen(630), (int) ScreenUtil.scaleForScreen(720));
        lightRightParams.addRule(ALIGN_PARENT_RIGHT);
        lightRightView.setLayoutParams(lightRightParams);

        lightRightAnim = new LottieDrawable();
        lightRightAnim.setImagesAssetsFolder("anim/images/light_right");
        LottieComposition lightRightcomposition = LottieComposition.Factory.fromFileSync(context, "anim/json/light_right.json");
        lightRightAnim.setComposition(lightRightcomposition);
        lightRightAnim.loop(true);
        lightRightView.setImageDrawable(lightRightAnim);
        lightRightAnim.playAnimation();

        addView(lightRightView);

        // 遮罩
        spotlightView = new ImageView(context);
        // Full-screen, so it covers everything added before it. The buttons are added after it to
        // stay visible and clickable.
        LayoutParams spotLightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        spotlightView.setLayoutParams(spotLightParams);

        spotlightAnim = new LottieDrawable();
        spotlightAnim.setImagesAssetsFolder("anim/images/spotlight");
        LottieComposition spotlightComposition = LottieComposition.Factory.fromFileSync(context, "anim/json/spotlight.json");
        spotlightAnim.setComposition(spotlightComposition);
        spotlightAnim.loop(true);
        spotlightView.setImageDrawable(spotlightAnim);
        spotlightAnim.playAnimation();

        addView(spotlightView);

        // 按钮
        buttonLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.bottomMargin = (int) ScreenUtil.scaleForScreen(26);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        addView(buttonLayout);

        int buttonWidth = (int) ScreenUtil.scaleForScreen(156);
        int buttonHeight = (int) ScreenUtil.scaleForScreen(50);

        replayButton = new AnimButton(context);
        replayButton.setBackgroundResource(R.drawable.re_learning_poem);
        LinearLayout.LayoutParams replayLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        replayButton.setLayoutParams(replayLayoutParams);
        buttonLayout.addView(replayButton);
        // Replay stops the result music before notifying; the home tap does not stop it here.
        replayButton.setOnClickListener(view -> {
            // 关闭音乐
            AudioManager.getInstance().stopBgm("result", AudioManager.Effects.GAME_END_BGM);
            if (listener != null) {
                listener.onReplay();
            }
        });

        homeButton = new AnimButton(context);
        homeButton.setBackgroundResource(R.drawable.back_to_home);
        LinearLayout.LayoutParams homeLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        homeLayoutParams.leftMargin = (int) ScreenUtil.scaleForScreen(30);
        homeButton.setLayoutParams(homeLayoutParams);
        buttonLayout.addView(homeButton);
        homeButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onHome();
            }
        });

        // 下一首
        nextButton = new ImageView(context);
        RelativeLayout.LayoutParams nextLayoutParams = new RelativeLayout.LayoutParams((int) ScreenUtil.scaleForScreen(180),
                (int) ScreenUtil.scaleForScreen(210));
        nextButton.setBackgroundResource(R.drawable.right_down_arrow);
        nextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Bottom offset of scaled 80 plus scaled 4 design units.
        nextLayoutParams.bottomMargin = (int)ScreenUtil.scaleForScreen(80) +(int) ScreenUtil.scaleForScreen(4);

        // Places the arrow just right of centre: half the screen width plus scaled 141 minus
        // scaled 1. For example, a 1920-wide screen at scale 1 gives 960 + 141 - 1 = 1100.
        nextLayoutParams.leftMargin = (int) (ScreenUtil.getScreenWidth() / 2 +ScreenUtil.scaleForScreen(141)-ScreenUtil.scaleForScreen(1));
        nextButton.setLayoutParams(nextLayoutParams);
        addView(nextButton);
        // Taps are ignored while no listener is set. Otherwise the button is disabled before
        // onNext, so a second tap within the 500 ms before the posted EnableRunnable runs does
        // nothing.
        nextButton.setOnClickListener(v -> {
            if (listener != null) {
                nextButton.setEnabled(false);
                // 500ms内只能点击一次
                App.getMainHandler().postDelayed(new EnableRunnable(GameResultView.this), 500);
                listener.onNext();
            }
        });
    }

    /**
     * Stops every animation, then calls clearComposition() on the five built in buildViews and clears the view
     * animations. starAnim is null-checked because setStar may never have run.
     */
    private void releaseAnimations() {
        libaiAnim.stop();
        treeAnim.stop();
        lightLeftAnim.stop();
        lightRightAnim.stop();
        spotlightAnim.stop();
        if (starAnim != null) {
            starAnim.stop();
        }
        libaiAnim.clearComposition();
        treeAnim.clearComposition();
        lightLeftAnim.clearComposition();
        lightRightAnim.clearComposition();
        spotlightAnim.clearComposition();
        libaiView.clearAnimation();
        treeView.clearAnimation();
        lightLeftView.clearAnimation();
        lightRightView.clearAnimation();
        spotlightView.clearAnimation();
        starView.clearAnimation();
    }

    /**
     * 暂停音乐
     */
    public void pauseMusic() {
        // Uses the same "result" key and effect as playBgm, so this stops the music started in
        // buildViews.
        AudioManager.getInstance().stopBgm("result", AudioManager.Effects.GAME_END_BGM);
    }

    /**
     * 恢复音乐
     */
    public void playMusic() {
        AudioManager.getInstance().playBgm("result", AudioManager.Effects.GAME_END_BGM);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with onPageEnd in onDetachedFromWindow, so each attach and detach is tracked as
        // one page visit.
        EventTracker.onPageStart("pageResult");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventTracker.onPageEnd("pageResult");
        // Animations are stopped only here, on detach.
        releaseAnimations();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onHome();
        void onReplay();
        void onNext();
    }

    /**
     * 设置星星
     */
    public void setStar(int starNum) {
        String starImageZip = "";
        String starJson = "";
        switch (starNum) {
            case 1:
                starImageZip = "anim/images/star_1";
                starJson = "anim/json/star_1.json";
                break;
            case 2:
                starImageZip = "anim/images/star_2";
                starJson = "anim/json/star_2.json";
                break;
            case 3:
                starImageZip = "anim/images/star_3";
                starJson = "anim/json/star_3.json";
                break;
        }
        starAnim = new LottieDrawable();
        starAnim.setImagesAssetsFolder(starImageZip);
        LottieComposition starComposition = LottieComposition.Factory.fromFileSync(context, starJson);
        starAnim.setComposition(starComposition);
        starView.setImageDrawable(starAnim);
        starAnim.playAnimation();
    }
}
