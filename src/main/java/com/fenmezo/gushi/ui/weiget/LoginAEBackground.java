/*
 * Builds a layered login backdrop from GyroImageViews: sky, clouds, five looping Lottie figures, a
 * hill and ground, all sized from a 720-pixel-high reference scaled to the screen height and
 * placed relative to the horizontal centre. Most layers are grown by alpha on each side and padded
 * back by the same amount, with margins shifted by alpha so the content keeps its intended spot. A
 * GyroTracker calling onTilt passes tilt offsets to every layer at a factor of 1, 0.75 or 0.5, so
 * layers move by different amounts. Views are added back to front, which is also their drawing
 * order. Attaching to the window resumes the five Lottie drawables and detaching cancels them.
 */
package com.fenmezo.gushi.ui.weiget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.util.ScreenUtil;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.fenmezo.gushi.ui.view.GyroImageView;
import com.soldador.manager.GyroTracker;

/**
 * Receives tilt updates through GyroTracker.TiltListener; all layer fields are filled in the
 * constructor, before any callback can arrive.
 */
public class LoginAEBackground extends RelativeLayout implements GyroTracker.TiltListener {
    private Context context;
    GyroImageView skyView;
    GyroImageView cloudView;
    GyroImageView wangweiView;
    GyroImageView libaiView;
    GyroImageView fishView;
    GyroImageView menghaoranView;
    GyroImageView baijuyiView;
    GyroImageView hillView;
    GyroImageView groundView;
    LottieDrawable libaiComposition;
    LottieDrawable menghaoranComposition;
    LottieDrawable baijuyiComposition;
    LottieDrawable fishComposition;
    LottieDrawable wangweiComposition;

    /**
     * Both constructors take an AttributeSet, so the view is meant to be inflated from a layout;
     * each builds all layers at once.
     */
    public LoginAEBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginAEBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayers();
    }

    /**
     * 初始化控件
     */
    private void initLayers() {
        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();
        //以720高为基准的缩放比
        float scaleRatio = height * 1.0f / 720;
        int centerHorizontal = width / 2;
        int alpha = (int) (40 * scaleRatio);

        skyView = new GyroImageView(context);
        skyView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable skyDrawable = getResources().getDrawable(2131165335);
        // Example: intrinsic width 1600 at ratio 1.5 gives 2400; on a 2340-pixel-wide screen i is
        // 30, so the sky gets -30 padding on both sides.
        int tempSkyWidth = (int) (skyDrawable.getIntrinsicWidth() * scaleRatio);
        LayoutParams params = new LayoutParams(tempSkyWidth, height);
        skyView.setLayoutParams(params);
        int i = (tempSkyWidth - width) / 2;
        skyView.setPadding(-i, 0, -i, 0);
        skyView.setImageDrawable(skyDrawable);
        addView(skyView);

        //云
        cloudView = new GyroImageView(context);
        cloudView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable cloudDrawable = getResources().getDrawable(2131165415);
        cloudView.setImageDrawable(cloudDrawable);
        // The cloud is 1396 by 300 reference pixels scaled, plus alpha on each side; padding by
        // alpha then shrinks the drawn image back to the scaled size.
        LayoutParams params1 = new LayoutParams((int) (2 * alpha + 1396 * scaleRatio), (int) (2 * alpha + 300 * scaleRatio));
        // Subtracting alpha from the margin cancels the padding's offset, so the visible image
        // starts at the unpadded dimension.
        params1.topMargin = ScreenUtil.getDimensionPx(2131100634) - alpha;
        params1.leftMargin = centerHorizontal - ScreenUtil.getDimensionPx(2131102066);
        cloudView.setLayoutParams(params1);
        cloudView.setPadding(alpha, alpha, alpha, alpha);
        addView(cloudView);

        //孟浩然
        menghaoranView = new GyroImageView(context);
        // Each figure follows the same pattern: images folder for its bitmaps, a synchronous JSON
        // load from assets, endless looping and immediate play, with the drawable kept in a field
        // for attach and detach.
        menghaoranComposition = new LottieDrawable();
        menghaoranComposition.setImagesAssetsFolder("anim/images/menghaoran");
        LottieComposition menghaoranSpec = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/menghaoran.json");
        menghaoranComposition.setComposition(menghaoranSpec);
        menghaoranComposition.loop(true);
        menghaoranComposition.playAnimation();
        menghaoranView.setImageDrawable(menghaoranComposition);
        int mHaoRanWidth = ScreenUtil.getDimensionPx(2131101631) + 2 * alpha;
        int mHaoRanHeight = ScreenUtil.getDimensionPx(2131100522) + 2 * alpha;
        RelativeLayout.LayoutParams mhrParams = new RelativeLayout.LayoutParams(mHaoRanWidth, mHaoRanHeight);
        mhrParams.topMargin = ScreenUtil.getDimensionPx(2131100605) - alpha;
        mhrParams.leftMargin = centerHorizontal - ScreenUtil.getDimensionPx(2131101544) - alpha;
        menghaoranView.setLayoutParams(mhrParams);
        menghaoranView.setPadding(alpha, alpha, alpha, alpha);
        addView(menghaoranView);

        //白居易
        baijuyiView = new GyroImageView(context);
        baijuyiComposition = new LottieDrawable();
        baijuyiComposition.setImagesAssetsFolder("anim/images/baijuyi");
        LottieComposition baijuyiSpec = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/baijuyi.json");
        baijuyiComposition.setComposition(baijuyiSpec);
        baijuyiComposition.loop(true);
        baijuyiComposition.playAnimation();
        baijuyiView.setImageDrawable(baijuyiComposition);
        int bjyWidth = ScreenUtil.getDimensionPx(2131101631) + 2 * alpha;
        int bjyHeight = ScreenUtil.getDimensionPx(2131100651) + 2 * alpha;
        LayoutParams bjyParams = new LayoutParams(bjyWidth, bjyHeight);
        bjyParams.topMargin = ScreenUtil.getDimensionPx(2131100399) - alpha;
        bjyParams.leftMargin = centerHorizontal - ScreenUtil.getDimensionPx(2131101848);
        baijuyiView.setLayoutParams(bjyParams);
        baijuyiView.setPadding(alpha, alpha, alpha, alpha);
        addView(baijuyiView);

        //鱼
        int fishHeight = (int) (553 * scaleRatio + 2 * alpha);
        fishView = new GyroImageView(context);
        fishComposition = new LottieDrawable();
        fishComposition.setImagesAssetsFolder("anim/images/fish");
        LottieComposition fishSpec = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/fish.json");
        fishComposition.setComposition(fishSpec);
        fishComposition.loop(true);
        fishComposition.playAnimation();
        fishView.setImageDrawable(fishComposition);
        LayoutParams fishParams = new LayoutParams((int) (1230 * scaleRatio + 2 * alpha), fishHeight);
        fishParams.topMargin = ScreenUtil.getDimensionPx(2131100489) - alpha;
        fishParams.leftMargin = centerHorizontal - ScreenUtil.getDimensionPx(2131101846) - alpha;
        fishParams.bottomMargin = -(fishHeight + ScreenUtil.getDimensionPx(2131100489) - 720) + alpha;
        fishView.setLayoutParams(fishParams);
        fishView.setPadding(alpha, alpha, alpha, alpha);
        addView(fishView);

        //王维
        wangweiView = new GyroImageView(context);
        wangweiView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        wangweiComposition = new LottieDrawable();
        wangweiComposition.setImagesAssetsFolder("anim/images/wangwei");
        LottieComposition wangweiSpec = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/wangwei.json");
        wangweiComposition.setComposition(wangweiSpec);
        wangweiComposition.loop(true);
        wangweiComposition.playAnimation();
        wangweiView.setImageDrawable(wangweiComposition);
        int wangWeiWidth = ScreenUtil.getDimensionPx(2131102239) + 2 * alpha;
        int wangWeiHeight = ScreenUtil.getDimensionPx(2131100745) + 2 * alpha;
        LayoutParams wangWeiParams = new LayoutParams(wangWeiWidth, wangWeiHeight);
        // A negative top margin places this layer partly above the top edge; at ratio 1.5 and
        // alpha 60 it is -120, and the left margin is centre minus 1047 minus 60.
        wangWeiParams.topMargin = (int) (-40 * scaleRatio - alpha);
        wangWeiParams.leftMargin = (int) (centerHorizontal - 698 * scaleRatio - alpha);
        wangweiView.setLayoutParams(wangWeiParams);
        wangweiView.setPadding(alpha, alpha, alpha, alpha);
        addView(wangweiView);

        //小山
        hillView = new GyroImageView(context);
        hillView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable hillDrawable = getResources().getDrawable(2131165429);
        hillView.setImageDrawable(hillDrawable);
        int xSMountainWidth = ScreenUtil.getDimensionPx(2131101442) + 2 * alpha;
        int xSMountainHeight = ScreenUtil.getDimensionPx(2131100419) + 2 * alpha;
        LayoutParams xSMountainParams = new LayoutParams(xSMountainWidth, xSMountainHeight);
        xSMountainParams.topMargin = ScreenUtil.getDimensionPx(2131100439);
        xSMountainParams.leftMargin = centerHorizontal + ScreenUtil.getDimensionPx(2131101817) - alpha;
        hillView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        hillView.setLayoutParams(xSMountainParams);
        hillView.setPadding(alpha, alpha, alpha, alpha);
        addView(hillView);

        //李白
        libaiView = new GyroImageView(context);
        libaiComposition = new LottieDrawable();
        libaiComposition.setImagesAssetsFolder("anim/images/libai");
        LottieComposition libaiSpec = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/libai.json");
        libaiComposition.setComposition(libaiSpec);
        libaiComposition.loop(true);
        libaiComposition.playAnimation();
        libaiView.setImageDrawable(libaiComposition);
        int libaiWidth = ScreenUtil.getDimensionPx(2131101637) + 2 * alpha;
        int libaiHeight = ScreenUtil.getDimensionPx(2131100669) + 2 * alpha;
        LayoutParams libaiParams = new LayoutParams(libaiWidth, libaiHeight);
        libaiParams.leftMargin = centerHorizontal + ScreenUtil.getDimensionPx(2131101661) - alpha;
        libaiParams.topMargin = ScreenUtil.getDimensionPx(2131100500) - alpha;
        libaiView.setLayoutParams(libaiParams);
        libaiView.setPadding(alpha, alpha, alpha, alpha);
        addView(libaiView);

        // 草地
        groundView = new GyroImageView(context);
        groundView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable groundDrawable = getResources().getDrawable(2131165424);
        groundView.setImageDrawable(groundDrawable);
        // Example: ratio 1.5 and alpha 60 give a width of 2520; on a 2340-pixel-wide screen the
        // left and right margins are each -90, so the ground overhangs both sides equally.
        int groundWidth = (int) (1640 * scaleRatio + 2 * alpha);
        LayoutParams groundParams = new LayoutParams(groundWidth, (int) (280 * scaleRatio + 2 * alpha));
        groundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        int groundMarginLeft = (width - groundWidth) / 2;
        // Aligned to the parent's bottom with a negative margin, the ground extends below the
        // bottom edge by the dimension plus alpha.
        groundParams.bottomMargin = -ScreenUtil.getDimensionPx(2131100727) - alpha;
        groundParams.leftMargin = groundMarginLeft;
        groundParams.rightMargin = groundMarginLeft;
        groundView.setLayoutParams(groundParams);
        groundView.setPadding(alpha, alpha, alpha, alpha);
        addView(groundView);
    }

    /**
     * Offsets are scaled per layer: an xOffset of 10 moves ground, sky, Li Bai and hill by 10,
     * fish and Meng Haoran by 7.5, and cloud, Bai Juyi and Wang Wei by 5.
     */
    @Override
    public void onTilt(double xOffset, double yOffset) {
        groundView.setGyroOffset(xOffset, yOffset);
        skyView.setGyroOffset(xOffset, yOffset);
        libaiView.setGyroOffset(xOffset, yOffset);
        hillView.setGyroOffset(xOffset, yOffset);
        fishView.setGyroOffset(0.75 * xOffset, 0.75 * yOffset);
        menghaoranView.setGyroOffset(0.75 * xOffset, 0.75 * yOffset);
        cloudView.setGyroOffset(0.5 * xOffset, 0.5 * yOffset);
        baijuyiView.setGyroOffset(0.5 * xOffset, 0.5 * yOffset);
        wangweiView.setGyroOffset(0.5 * xOffset, 0.5 * yOffset);

    }

    /**
     * Restarts drawables cancelled by an earlier detach, so the figures animate again when the
     * view returns to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeIfStopped(menghaoranComposition);
        resumeIfStopped(baijuyiComposition);
        resumeIfStopped(fishComposition);
        resumeIfStopped(wangweiComposition);
        resumeIfStopped(libaiComposition);
    }

    /**
     * Only a drawable that is not already animating is played, so one still running is left alone.
     */
    private void resumeIfStopped(LottieDrawable drawable) {
        if (!drawable.isAnimating()) {
            drawable.playAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // All five figures are cancelled on detach; the fields are always set by initLayers in the
        // constructor, so they are non-null here.
        menghaoranComposition.cancelAnimation();
        baijuyiComposition.cancelAnimation();
        fishComposition.cancelAnimation();
        wangweiComposition.cancelAnimation();
        libaiComposition.cancelAnimation();
    }
}
