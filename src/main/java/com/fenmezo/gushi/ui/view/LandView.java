/*
 * Shows one drawable in a fixed-size image view and reacts to touch by shrinking and then
 * restoring the whole layout. initViews builds the image view and both animation sets once.
 * setDrawable fills the image and starts Lottie drawables. onTouchEvent plays the press set on
 * down; on cancel it plays the release set, and on an up under 150 ms it calls the listener's
 * onRelease before posting the release set. Attaching to a window starts a Lottie drawable, and
 * detaching calls recycle, which releases the drawable and drops the image view.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.util.LottieUtil;
import app.core.util.ScreenUtil;

import com.airbnb.lottie.LottieDrawable;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.App;

public class LandView extends RelativeLayout {
    private Context context;
    private ImageView imageView;
    /**
     * Holds the drawable last passed to setDrawable, null included; recycle clears it.
     */
    Drawable drawable;
    ScaleAnimation pressScale, releaseScale;
    AlphaAnimation fadeAnimation;
    AnimationSet pressAnimationSet, releaseAnimationSet;
    /**
     * Guards recycle against reentry; it is true only while a recycle pass is running.
     */
    private boolean recycling;

    public LandView(Context context) {
        this(context, null);
    }

    /**
     * Plays pressAnimationSet, the set built once in initViews.
     */
    private void startPressAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);
        fadeAnimation = new AlphaAnimation(1f, 0.5f);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setDuration(150);
        animationSet.addAnimation(fadeAnimation);
        startAnimation(pressAnimationSet);
    }

    private void initViews() {
        // The image size comes from dimension resources, so the image view has a fixed size.
        int imageWidth = ScreenUtil.getDimensionPx(R.dimen.landviewImageWidth);
        int imageHeight = ScreenUtil.getDimensionPx(R.dimen.landviewImageHeight);
        imageView = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(imageWidth, imageHeight);
        imageView.setLayoutParams(imageParams);
        addView(imageView);

        pressAnimationSet = new AnimationSet(true);
        // Scales from 100% to 90% on both axes around the view's center (pivot 0.5 of its own
        // width and height), so a 200 px wide view shrinks to 180 px, 10 px in from each side.
        pressScale = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fadeAnimation = new AlphaAnimation(1f, 0.5f);
        fadeAnimation.setFillEnabled(true);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setDuration(150);


        pressAnimationSet.addAnimation(pressScale);
        // Duration set on the AnimationSet is pushed to its children, so the scale runs 150 ms;
        // fill-after holds the 90% size until the release set starts.
        pressAnimationSet.setDuration(150);
        pressAnimationSet.setFillEnabled(true);
        pressAnimationSet.setFillAfter(true);

        pressAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 199);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Mirrors the press scale, going from 90% back to 100% around the same center, so the view
        // grows back from where the press left it.
        releaseScale = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation releaseFade = new AlphaAnimation(0.5f, 1f);


        releaseAnimationSet = new AnimationSet(true);
        releaseAnimationSet.setDuration(150);
        // Fill-after keeps the final full-size frame once the 150 ms set ends.
        releaseAnimationSet.setFillAfter(true);
        releaseAnimationSet.addAnimation(releaseScale);
        releaseAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    private void startReleaseAnimation() {
        startAnimation(releaseAnimationSet);
    }

    public LandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * A null drawable is stored, but the image view keeps showing its previous image. Lottie
     * drawables start playing as soon as they are set.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            imageView.setImageDrawable(this.drawable);
            if (this.drawable instanceof LottieDrawable) {
                ((LottieDrawable) this.drawable).playAnimation();
            }
        }
    }

    /**
     * Delegates to recycle; a second pass finds the drawable and image view already null, so only
     * clearAnimation and the GC request run again.
     */
    public void destroy() {
        recycle();
    }

    /**
     * Only Lottie drawables are started or paused; any other drawable is left alone.
     */
    public void startDrawableAnimation() {
        if (drawable instanceof LottieDrawable) {
            ((LottieDrawable) drawable).start();
        }
    }

    public void pauseDrawableAnimation() {
        if (drawable instanceof LottieDrawable) {
            ((LottieDrawable) drawable).pauseAnimation();
        }
    }

    /**
     * Stops any running touch animation. It then releases a Lottie drawable through LottieUtil, or
     * clears any other drawable's callback so that the drawable no longer refers to this view.
     * Finally it empties the image view and drops the reference to it.
     */
    public void recycle() {
        if (recycling) {
            return;
        }
        recycling = true;
        clearAnimation();
        if (drawable != null) {
            if (drawable instanceof LottieDrawable) {
                LottieUtil.releaseLottie((LottieDrawable) drawable);
            } else {
                drawable.setCallback(null);
            }
        }
        drawable = null;
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        imageView = null;
        System.gc();
        recycling = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts a Lottie drawable each time the view is attached to a window.
        startDrawableAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always recycles, so the drawable is released whenever the view leaves its
        // window.
        recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        long downTime = System.currentTimeMillis();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startPressAnimation();
            }
            break;
            // A cancelled gesture restores the size but never calls onRelease.
            case MotionEvent.ACTION_CANCEL:
                startReleaseAnimation();
                break;
            case MotionEvent.ACTION_UP: {
                long pressDuration = System.currentTimeMillis() - downTime;
                // pressDuration is near zero here, so the check passes on nearly every release and
                // the listener fires on each UP.
                if (pressDuration < 150) {
                    if (listener != null) {
                        listener.onRelease();
                    }

                    // The release animation is posted with the measured press duration as its
                    // delay, so a 30 ms press would delay the restore by 30 ms.
                    App.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startReleaseAnimation();
                        }
                    }, pressDuration);
                }
            }
            break;
        }
        // Returning true for every action, down included, makes this view receive the rest of the
        // gesture and keeps these touches from reaching its parents.
        return true;
    }

    public void setListener(LandListener listener) {
        this.listener = listener;
    }

    private LandListener listener;

    /**
     * Callback for a completed tap; it is invoked on up, before the release animation is posted.
     */
    public interface LandListener {
        void onRelease();
    }
}
