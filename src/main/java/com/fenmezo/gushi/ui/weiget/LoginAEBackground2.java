/*
 * Builds a full-screen login backdrop from stacked image layers: a background, cloud, side and
 * ground picture, plus five looping Lottie character animations. The constructor runs exactly one
 * of two builders, chosen by the channel check. One builder fills the plain ImageView fields and
 * the other fills the GyroImageView fields, so the other set stays null. onTilt passes scaled tilt
 * angles only to the GyroImageView set and returns early for the plain set. The owner must call
 * recycle to release the animations and drop the view references, because detaching from the
 * window does not do it.
 */
package com.fenmezo.gushi.ui.weiget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.util.ChannelUtils;
import app.core.util.LottieUtil;
import app.core.util.ScreenUtil;

import com.airbnb.lottie.LottieComposition;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.ui.view.GyroImageView;
import com.soldador.manager.GyroTracker;

/**
 * Implements the tilt callback so a tracker can push angles in, but this class never registers
 * itself, so whoever creates it must attach it to a tracker.
 */
public class LoginAEBackground2 extends RelativeLayout implements GyroTracker.TiltListener {
    /**
     * Kept from the constructor because both builders create every child view with it, so it must
     * be assigned before buildLayout runs.
     */
    private Context context;

    /**
     * Plain layer views, filled only when isSpecialChannel() is true at construction and nulled by
     * releaseResources in that branch.
     */
    ImageView bgView, wangweiView, libaiView, fishView, menghaoranView, baijuyiView, sideView, cloudView, groundView;
    /**
     * The builder that runs creates all five Lottie drawables, and releaseResources treats
     * libaiAnim being null as the already-released marker.
     */
    com.airbnb.lottie.LottieDrawable wangweiAnim;
    com.airbnb.lottie.LottieDrawable menghaoranAnim;
    com.airbnb.lottie.LottieDrawable baijuyiAnim;
    com.airbnb.lottie.LottieDrawable fishAnim;
    com.airbnb.lottie.LottieDrawable libaiAnim;
    /**
     * Tilt-aware counterparts of the plain views, filled only by buildGyroLayout; these are the
     * only views onTilt touches.
     */
    GyroImageView wangweiImage, libaiImage, fishImage, menghaoranImage, baijuyiImage, sideImage, cloudImage, groundImage, bgImage;

    /**
     * Delegates with defStyle 0, so inflating from XML builds the whole scene, including the
     * synchronous animation loads, before the constructor returns.
     */
    public LoginAEBackground2(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Clipping is turned on before any child is added, so layers whose negative margins or
     * oversized bounds reach past this layout are cut at its edges. Screen size is read only once,
     * during buildLayout here, so the layers are not re-laid out if the screen size changes later.
     */
    public LoginAEBackground2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setClipChildren(true);
        buildLayout();
    }

    /**
     * Releases the five animations, then clears and drops the views of whichever layout
     * isSpecialChannel() selects now, and finally nulls the animation fields. libaiAnim is checked
     * first and nulled last, so a second call returns at once. The branch comes from a fresh
     * channel check, so it only matches the built views when that check answers as it did in the
     * constructor.
     */
    private void releaseResources() {
        if (libaiAnim == null) return;
        // The Lottie drawables are released first, while every field is still non-null and the
        // views still hold them.
        LottieUtil.releaseLottie(libaiAnim);
        LottieUtil.releaseLottie(menghaoranAnim);
        LottieUtil.releaseLottie(baijuyiAnim);
        LottieUtil.releaseLottie(fishAnim);
        LottieUtil.releaseLottie(wangweiAnim);
        if (isSpecialChannel()) {
            // clearAnimation stops any View animation on each character view, and setting a null
            // drawable detaches the released Lottie drawable from its view.
            wangweiView.clearAnimation();
            libaiView.clearAnimation();
            fishView.clearAnimation();
            menghaoranView.clearAnimation();
            baijuyiView.clearAnimation();
            wangweiView.setImageDrawable(null);
            libaiView.setImageDrawable(null);
            fishView.setImageDrawable(null);
            menghaoranView.setImageDrawable(null);
            baijuyiView.setImageDrawable(null);
            // Nulling drops only this class's references: the views stay attached as children of
            // this layout because none is removed.
            wangweiView = null;
            libaiView = null;
            fishView = null;
            menghaoranView = null;
            baijuyiView = null;
            sideView = null;
            cloudView = null;
            groundView = null;
            bgView = null;
        } else {
            // Same teardown as the plain branch, applied to the tilt-aware views this layout
            // actually built.
            wangweiImage.clearAnimation();
            libaiImage.clearAnimation();
            fishImage.clearAnimation();
            menghaoranImage.clearAnimation();
            baijuyiImage.clearAnimation();
            wangweiImage.setImageDrawable(null);
            libaiImage.setImageDrawable(null);
            fishImage.setImageDrawable(null);
            menghaoranImage.setImageDrawable(null);
            baijuyiImage.setImageDrawable(null);

            // The side, cloud, ground and background layers also get clearCallback(); the animated
            // character layers do not.
            sideImage.clearCallback();
            cloudImage.clearCallback();
            groundImage.clearCallback();
            bgImage.clearCallback();
            bgImage.setImageDrawable(null);
            sideImage.setImageDrawable(null);
            cloudImage.setImageDrawable(null);
            groundImage.setImageDrawable(null);
            wangweiImage = null;
            libaiImage = null;
            fishImage = null;
            menghaoranImage = null;
            baijuyiImage = null;
            sideImage = null;
            cloudImage = null;
            groundImage = null;
            bgImage = null;
        }
        // Nulled last so the guard at the top sees the released state on any later call.
        libaiAnim = null;
        menghaoranAnim = null;
        baijuyiAnim = null;
        fishAnim = null;
        wangweiAnim = null;
        // Requests a collection once the references are gone; the runtime may ignore the request.
        System.gc();
    }

    /**
     * Adds nine plain ImageViews back to front, since each addView draws above the earlier ones:
     * background first, ground last. Seven layers (all except the background and the fish) are
     * made 2p wider and taller than their content and padded by p on every side. The drawable
     * therefore keeps its computed size inside a p-wide border, and most of these also subtract p
     * from their margins.
     */
    private void buildStaticLayout() {
        int w = ScreenUtil.getScreenWidth();
        int h = ScreenUtil.getScreenHeight();
        // Float division keeps a fractional scale relative to a 720-pixel reference height; with h
        // = 1080, scale = 1.5 and p = (int) (40 * 1.5) = 60.
        float scale = h * 1.0f / 720;
        int hw = w / 2;
        int p = (int) (40 * scale);
        bgView = new ImageView(context);
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // 背景整图
        Drawable dBg = getResources().getDrawable(2131165335);
        // Width follows the drawable's intrinsic width times scale, and height is the full screen
        // height.
        RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams((int) (dBg.getIntrinsicWidth() * scale), h);
        bgView.setLayoutParams(bgParam);
        // offset is half of the amount by which the scaled width exceeds the screen width, and
        // both side paddings become -offset. With intrinsic width 1600, scale 1.5 and w = 1920,
        // the width is 2400, offset is 240 and both paddings are -240. A scaled width narrower
        // than the screen makes offset negative and the padding positive.
        int offset = ((int) (bgParam.width - w)) / 2;
        bgView.setPadding(-offset, 0, -offset, 0);
        bgView.setImageDrawable(dBg);
        addView(bgView);
        // 云
        cloudView = new ImageView(context);
        cloudView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable dc = getResources().getDrawable(2131165415);
        cloudView.setImageDrawable(dc);
        // Size comes from fixed reference pixels times scale plus 2p; at scale 1.5 and p = 60 this
        // gives 2094 + 120 = 2214 by 450 + 120 = 570.
        RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams((int) (1396 * scale + p * 2), (int) (300 * scale + p * 2));
        cp.topMargin = ScreenUtil.getDimensionPx(2131100634) - p;
        cp.leftMargin = hw - ScreenUtil.getDimensionPx(2131102066);
        cloudView.setLayoutParams(cp);
        cloudView.setPadding(p, p, p, p);
        addView(cloudView);
        // 孟浩然------------------------------------------
        menghaoranView = new ImageView(context);
        menghaoranAnim = new com.airbnb.lottie.LottieDrawable();
        menghaoranAnim.setImagesAssetsFolder("anim/images/menghaoran");
        // fromFileSync parses the JSON asset on the constructing thread. The images folder set
        // just before tells the drawable where to find the bitmaps the JSON refers to, and each
        // character below repeats this sequence.
        LottieComposition menghaoranComposition = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/menghaoran.json");
        menghaoranAnim.setComposition(menghaoranComposition);
        // Looping and starting at once keeps every character animating from construction until
        // release.
        menghaoranAnim.loop(true);
        menghaoranAnim.playAnimation();
        menghaoranView.setImageDrawable(menghaoranAnim);
        RelativeLayout.LayoutParams menghaoranP = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100043) + p * 2, ScreenUtil.getDimensionPx(2131099931) + p * 2);
        menghaoranP.topMargin = ScreenUtil.getDimensionPx(2131100017) - p;
        menghaoranP.leftMargin = hw - ScreenUtil.getDimensionPx(2131099952) - p;
        menghaoranView.setLayoutParams(menghaoranP);

        menghaoranView.setPadding(p, p, p, p);
        addView(menghaoranView);
        // 白居易 ---------------------------------------
        baijuyiView = new ImageView(context);
        baijuyiAnim = new com.airbnb.lottie.LottieDrawable();
        baijuyiAnim.setImagesAssetsFolder("anim/images/baijuyi");
        LottieComposition baijuyiComposition = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/baijuyi.json");
        baijuyiAnim.setComposition(baijuyiComposition);
        baijuyiAnim.loop(true);
        baijuyiAnim.playAnimation();
        baijuyiView.setImageDrawable(baijuyiAnim);
        // Uses the same width dimension as the menghaoran layer, so both character views are
        // equally wide; only the height and margins differ.
        RelativeLayout.LayoutParams baijuyiP = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100043) + p * 2, ScreenUtil.getDimensionPx(2131100066) + p * 2);
        baijuyiP.topMargin = ScreenUtil.getDimensionPx(2131099792) - p;
        baijuyiP.leftMargin = hw - ScreenUtil.getDimensionPx(2131100152);
        baijuyiView.setLayoutParams(baijuyiP);
        baijuyiView.setPadding(p, p, p, p);
        addView(baijuyiView);
        // 泥鳅
        int fishWidth = ScreenUtil.getDimensionPx(2131099816);
        int fishHeight = ScreenUtil.getDimensionPx(2131100164);
        fishView = new ImageView(context);
        fishAnim = new com.airbnb.lottie.LottieDrawable();
        fishAnim.setImagesAssetsFolder("anim/images/fish");
        LottieComposition fishComposition = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/fish.json");
        fishAnim.setComposition(fishComposition);
        fishAnim.loop(true);
        fishAnim.playAnimation();
        fishView.setImageDrawable(fishAnim);
        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(fishWidth, fishHeight);
        fp.topMargin = ScreenUtil.getDimensionPx(2131099893);
        fp.leftMargin = hw - ScreenUtil.getDimensionPx(2131100845);
        // bottomMargin is the negated amount by which top margin plus height exceed 720 raw
        // pixels. A 600-pixel top and a 200-pixel height give -(200 + 600 - 720) = -80, and a sum
        // below 720 makes the margin positive.
        fp.bottomMargin = -(fishHeight + ScreenUtil.getDimensionPx(2131099893) - 720);
        fishView.setLayoutParams(fp);
        addView(fishView);
        // 王維 -----------------------------------------
        wangweiView = new ImageView(context);
        // CENTER_INSIDE only shrinks the animation to fit the padded area and never enlarges it,
        // unlike the default FIT_CENTER used by the other character views.
        wangweiView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        wangweiAnim = new com.airbnb.lottie.LottieDrawable();
        wangweiAnim.setImagesAssetsFolder("anim/images/wangwei");
        LottieComposition wangweiComposition = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/wangwei.json");
        wangweiAnim.setComposition(wangweiComposition);
        wangweiAnim.loop(true);
        wangweiAnim.playAnimation();
        wangweiView.setImageDrawable(wangweiAnim);
        RelativeLayout.LayoutParams wp = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100240) + p * 2, ScreenUtil.getDimensionPx(2131100121) + p * 2);
        // For a positive dimension the top margin is negative, so this view starts above the
        // layout's top edge and the clipped part is hidden.
        wp.topMargin = -ScreenUtil.getDimensionPx(2131100115) - p;
        wp.leftMargin = hw - ScreenUtil.getDimensionPx(2131100205) - p;
        wangweiView.setLayoutParams(wp);
        wangweiView.setPadding(p, p, p, p);
        addView(wangweiView);
        // 侧边
        sideView = new ImageView(context);
        sideView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable ds = getResources().getDrawable(2131165429);
        sideView.setImageDrawable(ds);
        RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int) (ScreenUtil.getDimensionPx(2131101442) + p * 2), (int) (ScreenUtil.getDimensionPx(2131100419) + p * 2));
        sp.topMargin = ScreenUtil.getDimensionPx(2131100439);
        // Positioned from the centre by adding a dimension to hw, where the character layers added
        // before it subtract theirs.
        sp.leftMargin = hw + ScreenUtil.getDimensionPx(2131101817) - p;
        // This later call replaces the FIT_XY set above, so the side picture is scaled to cover
        // its padded area and the overflow is cropped.
        sideView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        sideView.setLayoutParams(sp);
        sideView.setPadding(p, p, p, p);
        addView(sideView);
        // 李白 --------------------------------------
        libaiView = new ImageView(context);
        libaiAnim = new com.airbnb.lottie.LottieDrawable();
        libaiAnim.setImagesAssetsFolder("anim/images/libai");
        LottieComposition libaiComposition = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/libai.json");
        libaiAnim.setComposition(libaiComposition);
        libaiAnim.loop(true);
        libaiAnim.playAnimation();
        libaiView.setImageDrawable(libaiAnim);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100050) + p * 2, ScreenUtil.getDimensionPx(2131100086) + p * 2);
        lp.leftMargin = hw + ScreenUtil.getDimensionPx(2131100076) - p;
        lp.topMargin = ScreenUtil.getDimensionPx(2131099906) - p;
        libaiView.setLayoutParams(lp);
        libaiView.setPadding(p, p, p, p);
        addView(libaiView);
        // 路面 地面
        groundView = new ImageView(context);
        groundView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable dp = getResources().getDrawable(2131165424);
        groundView.setImageDrawable(dp);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(((int) (1640 * scale + p * 2)), ((int) (scale * 280 + p * 2)));
        // Anchored to the bottom edge; for a positive dimension the negative bottom margin,
        // lowered further by p, pushes part of the ground below that edge.
        pp.addRule(ALIGN_PARENT_BOTTOM);
        pp.bottomMargin = -ScreenUtil.getDimensionPx(2131100727) - p;
        // Equal side margins of (w - width) / 2 centre the ground horizontally. With w = 1920 and
        // width 1640 * 1.5 + 120 = 2580, each margin is -330.
        pp.leftMargin = pp.rightMargin = ((w - pp.width) / 2);
        groundView.setLayoutParams(pp);
        groundView.setPadding(p, p, p, p);
        addView(groundView);
    }

    /**
     * Builds the same nine layers, with the same resources, sizes, margins and stacking order as
     * buildStaticLayout, but as GyroImageViews so that onTilt can move them. A geometry change in
     * one builder must be repeated in the other, or the two channel groups will show different
     * scenes.
     */
    private void buildGyroLayout() {
        int w = ScreenUtil.getScreenWidth();
        int h = ScreenUtil.getScreenHeight();
        float scale = h * 1.0f / 720;
        int hw = w / 2;
        int p = (int) (40 * scale);
        bgImage = new GyroImageView(context);
        bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // 背景整图
        Drawable dBg = getResources().getDrawable(2131165335);
        RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams((int) (dBg.getIntrinsicWidth() * scale), h);
        bgImage.setLayoutParams(bgParam);
        // Same arithmetic as the plain background: a scaled width wider than the screen gives
        // equal negative paddings on both sides.
        int offset = ((int) (bgParam.width - w)) / 2;
        bgImage.setPadding(-offset, 0, -offset, 0);
        bgImage.setImageDrawable(dBg);
        addView(bgImage);
        // 云
        cloudImage = new GyroImageView(context);
        cloudImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable dc = getResources().getDrawable(2131165415);
        cloudImage.setImageDrawable(dc);
        RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams((int) (1396 * scale + p * 2), (int) (300 * scale + p * 2));
        cp.topMargin = ScreenUtil.getDimensionPx(2131100634) - p;
        cp.leftMargin = hw - ScreenUtil.getDimensionPx(2131102066);
        cloudImage.setLayoutParams(cp);
        cloudImage.setPadding(p, p, p, p);
        addView(cloudImage);
        // 孟浩然------------------------------------------
        menghaoranImage = new GyroImageView(context);
        menghaoranAnim = new com.airbnb.lottie.LottieDrawable();
        menghaoranAnim.setImagesAssetsFolder("anim/images/menghaoran");
        LottieComposition menghaoranComposition = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/menghaoran.json");
        menghaoranAnim.setComposition(menghaoranComposition);
        menghaoranAnim.loop(true);
        menghaoranAnim.playAnimation();
        menghaoranImage.setImageDrawable(menghaoranAnim);
        RelativeLayout.LayoutParams menghaoranP = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100043) + p * 2, ScreenUtil.getDimensionPx(2131099931) + p * 2);
        menghaoranP.topMargin = ScreenUtil.getDimensionPx(2131100017) - p;
        menghaoranP.leftMargin = hw - ScreenUtil.getDimensionPx(2131099952) - p;
        menghaoranImage.setLayoutParams(menghaoranP);
        menghaoranImage.setPadding(p, p, p, p);
        addView(menghaoranImage);
        // 白居易 ---------------------------------------
        baijuyiImage = new GyroImageView(context);
        baijuyiAnim = new com.airbnb.lottie.LottieDrawable();
        baijuyiAnim.setImagesAssetsFolder("anim/images/baijuyi");
        LottieComposition baijuyiComposition = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/baijuyi.json");
        baijuyiAnim.setComposition(baijuyiComposition);
        baijuyiAnim.loop(true);
        baijuyiAnim.playAnimation();
        baijuyiImage.setImageDrawable(baijuyiAnim);
        RelativeLayout.LayoutParams baijuyiP = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100043) + p * 2, ScreenUtil.getDimensionPx(2131100066) + p * 2);
        baijuyiP.topMargin = ScreenUtil.getDimensionPx(2131099792) - p;
        baijuyiP.leftMargin = hw - ScreenUtil.getDimensionPx(2131100152);
        baijuyiImage.setLayoutParams(baijuyiP);
        baijuyiImage.setPadding(p, p, p, p);
        addView(baijuyiImage);
        // 泥鳅
        int fishWidth = ScreenUtil.getDimensionPx(2131099816);
        int fishHeight = ScreenUtil.getDimensionPx(2131100164);
        fishImage = new GyroImageView(context);
        fishAnim = new com.airbnb.lottie.LottieDrawable();
        fishAnim.setImagesAssetsFolder("anim/images/fish");
        LottieComposition fishComposition = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/fish.json");
        fishAnim.setComposition(fishComposition);
        fishAnim.loop(true);
        fishAnim.playAnimation();
        fishImage.setImageDrawable(fishAnim);
        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(fishWidth, fishHeight);
        fp.topMargin = ScreenUtil.getDimensionPx(2131099893);
        fp.leftMargin = hw - ScreenUtil.getDimensionPx(2131100845);
        fp.bottomMargin = -(fishHeight + ScreenUtil.getDimensionPx(2131099893) - 720);
        fishImage.setLayoutParams(fp);
        addView(fishImage);
        // 王維 -----------------------------------------
        wangweiImage = new GyroImageView(context);
        wangweiImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        wangweiAnim = new com.airbnb.lottie.LottieDrawable();
        wangweiAnim.setImagesAssetsFolder("anim/images/wangwei");
        LottieComposition wangweiComposition = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/wangwei.json");
        wangweiAnim.setComposition(wangweiComposition);
        wangweiAnim.loop(true);
        wangweiAnim.playAnimation();
        wangweiImage.setImageDrawable(wangweiAnim);
        RelativeLayout.LayoutParams wp = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100240) + p * 2, ScreenUtil.getDimensionPx(2131100121) + p * 2);
        wp.topMargin = -ScreenUtil.getDimensionPx(2131100115) - p;
        wp.leftMargin = hw - ScreenUtil.getDimensionPx(2131100205) - p;
        wangweiImage.setLayoutParams(wp);
        wangweiImage.setPadding(p, p, p, p);
        addView(wangweiImage);
        // 侧边
        sideImage = new GyroImageView(context);
        sideImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable ds = getResources().getDrawable(2131165429);
        sideImage.setImageDrawable(ds);
        RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int) (ScreenUtil.getDimensionPx(2131101442) + p * 2), (int) (ScreenUtil.getDimensionPx(2131100419) + p * 2));
        sp.topMargin = ScreenUtil.getDimensionPx(2131100439);
        sp.leftMargin = hw + ScreenUtil.getDimensionPx(2131101817) - p;
        // Here too the later CENTER_CROP replaces FIT_XY.
        sideImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        sideImage.setLayoutParams(sp);
        sideImage.setPadding(p, p, p, p);
        addView(sideImage);
        // 李白 --------------------------------------
        libaiImage = new GyroImageView(context);
        libaiAnim = new com.airbnb.lottie.LottieDrawable();
        libaiAnim.setImagesAssetsFolder("anim/images/libai");
        LottieComposition libaiComposition = LottieComposition.Factory.fromFileSync(getContext(), "anim/json/libai.json");
        libaiAnim.setComposition(libaiComposition);
        libaiAnim.loop(true);
        libaiAnim.playAnimation();
        libaiImage.setImageDrawable(libaiAnim);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.getDimensionPx(2131100050) + p * 2, ScreenUtil.getDimensionPx(2131100086) + p * 2);
        lp.leftMargin = hw + ScreenUtil.getDimensionPx(2131100076) - p;
        lp.topMargin = ScreenUtil.getDimensionPx(2131099906) - p;
        libaiImage.setLayoutParams(lp);
        libaiImage.setPadding(p, p, p, p);
        addView(libaiImage);
        // 路面 地面
        groundImage = new GyroImageView(context);
        groundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable dp = getResources().getDrawable(2131165424);
        groundImage.setImageDrawable(dp);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(((int) (1640 * scale + p * 2)), ((int) (scale * 280 + p * 2)));
        pp.addRule(ALIGN_PARENT_BOTTOM);
        pp.bottomMargin = -ScreenUtil.getDimensionPx(2131100727) - p;
        // Centres the tilt-aware ground the same way, with negative margins whenever it is wider
        // than the screen.
        pp.leftMargin = pp.rightMargin = ((w - pp.width) / 2);
        groundImage.setLayoutParams(pp);
        groundImage.setPadding(p, p, p, p);
        addView(groundImage);
    }

    /**
     * Exactly one builder runs, so only one view set is ever populated, and any method touching
     * views must branch on the same channel check.
     */
    private void buildLayout() {
        if (isSpecialChannel()) buildStaticLayout();
        else buildGyroLayout();
    }

    /**
     * Compares the channel from ChannelUtils with four fixed names by calling equals on each
     * literal, so a null channel gives false and selects the tilt layout. The check is repeated on
     * every call rather than cached.
     */
    private boolean isSpecialChannel() {
        String channel = ChannelUtils.getChannel(App.getContext());
        return "bubugao".equals(channel) || "readboy".equals(channel) || "youxuepai".equals(channel) || "xiwo".equals(channel);
    }

    @Override
    public void onTilt(double xAngle, double yAngle) {
        if (isSpecialChannel()) return;
        groundImage.setGyroOffset(xAngle, yAngle);
        bgImage.setGyroOffset(xAngle, yAngle);
        libaiImage.setGyroOffset(xAngle, yAngle);
        sideImage.setGyroOffset(xAngle, yAngle);
        fishImage.setGyroOffset(xAngle * 0.75f, yAngle * 0.75f);
        menghaoranImage.setGyroOffset(xAngle * 0.75f, yAngle * 0.75f);
        cloudImage.setGyroOffset(xAngle * 0.5f, yAngle * 0.5f);
        baijuyiImage.setGyroOffset(xAngle * 0.5f, yAngle * 0.5f);
        wangweiImage.setGyroOffset(xAngle * 0.5f, yAngle * 0.5f);
    }

    /**
     * Public teardown entry that only forwards to releaseResources, so a repeated call returns at
     * once.
     */
    public void recycle() {
        releaseResources();
    }

    /**
     * Only defers to the superclass, so the animations keep their resources after detaching until
     * recycle is called.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
