/*
 * Builds one marker on a poetry map: a pin image, a title and, chosen by the entry's lock value,
 * an animated avatar, a floating icon or a seal, plus a star image, an optional report icon and
 * two bottom buttons that start hidden. The constructor creates the pin and buttons through
 * initViews. bindPoetry then stores the entry and hands the rest of the placement to one-shot
 * global layout listeners, because those positions are computed from the pin's and the title's
 * laid-out bounds. Pressing the avatar or seal plays a shrink-and-grow animation and then toggles
 * the two buttons in or out, with the expanded flag tracking which way. User actions go out
 * through the PoetryActionListener given to setListener, and the single free poetry choice is kept
 * in SpUtils under free_poetry_id.
 */
package com.fenmezo.gushi.ui.view.mapItem;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;
import app.core.util.SpUtils;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.MapBean;
import com.fenmezo.gushi.ui.view.AnimButton;
import com.soldador.manager.AudioManager;
import com.soldador.manager.EventTracker;

public class MapItemView extends BaseMapItemView {
    /**
     * Created once in initViews; its laid-out vertical centre is the anchor line for the views
     * that the pin's layout callback adds.
     */
    ImageView pinView;
    TextView titleView;
    ImageView sealView;
    ImageView avatarView;
    ImageView starView;
    /**
     * Set only for lock values 1 and 3; its tag holds the looping float animator that
     * cancelFloatAnimation ends.
     */
    ImageView bounceView;
    PoetryActionListener listener;
    private AnimButton leftButton;
    private AnimButton rightButton;
    /**
     * True while the two bottom buttons are shown; flipped only at the end of playPressAnimation,
     * after scaleIn or scaleOut has been started.
     */
    private boolean expanded = false;
    private ImageView bottomDecor;

    private MapBean.PoetryListBean poetry;
    /**
     * Created only for lock value 2; stopped and cleared by stopAnimations and on detach.
     */
    LottieDrawable avatarAnimation;
    Context context;
    ImageView reportIcon;
    /**
     * Shared by the right button and the report icon through isClickTooFrequent, so a tap on one
     * within 800 ms also blocks a tap on the other.
     */
    long lastClickTime;

    public MapItemView(Context context) {
        this(context, null);
    }

    /**
     * context is stored before initViews because initViews and the later bind callbacks build
     * their child views from this field.
     */
    public MapItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @Override
    public void stopAnimations() {
        if (bounceView != null) {
            cancelFloatAnimation(bounceView);
        }
        if (avatarAnimation != null) {
            avatarAnimation.stop();
            avatarAnimation.clearComposition();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The floating icon and the avatar animation are stopped on detach so they do not keep
        // running for a view that is no longer shown.
        if (bounceView != null) {
            cancelFloatAnimation(bounceView);
        }
        if (avatarAnimation != null) {
            avatarAnimation.stop();
            avatarAnimation.clearComposition();
        }
    }

    /**
     * Plays the button sound on every call, even while a press animation is running. It then
     * shrinks the view to 90% around its centre over 150 ms and grows it back over another 150 ms.
     * Only after the second half ends are the two bottom buttons scaled in or out and expanded
     * flipped, so the toggle follows the tap by about 300 ms. The view's tag serves as the busy
     * flag, so it must hold a String or null here.
     */
    final void playPressAnimation(View view) {
        AudioManager.getInstance().playEffect(AudioManager.Effects.BUTTON);
        String tag = (String) view.getTag();
        // A tap while the tag reads anim returns without restarting the animation or toggling the
        // buttons, so taps during the 300 ms cannot toggle a second time.
        if ("anim".equals(tag)) {
            return;
        } else {
            view.setTag("anim");
        }
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The fill flags keep the 0.9 scale after the first half ends, so the second half starts
        // from where this one stopped.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillBefore(true);
        scaleAnimation.setDuration(150);
        view.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The reverse scale from 0.9 back to 1 is started from the first animation's end
                // callback, so the two halves run one after the other and not together.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(150);
                scaleAnimation.setFillBefore(true);
                scaleAnimation.setFillBefore(true);
                view.startAnimation(scaleAnimation);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // expanded is read before it is flipped: false scales both buttons in,
                        // true scales them out.
                        if (!expanded) {
                            scaleIn(leftButton);
                            scaleIn(rightButton);
                        } else {
                            scaleOut(leftButton);
                            scaleOut(rightButton);
                        }
                        expanded = !expanded;
                        // Clearing the tag ends the busy state, so the next tap can animate again.
                        view.setTag("");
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
     * Shrinks the view from full size to zero on both axes over 300 ms with deceleration, then
     * sets it INVISIBLE when the set ends. Visibility is forced to VISIBLE first so that the
     * shrink is drawn.
     */
    private void scaleOut(View view) {
        view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0f);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleOutX).with(scaleOutY);
        animatorSet.start();
        // The listener is attached after start(); the end callback still arrives because the set
        // runs over later frames.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Makes the view visible and grows it from zero to full size on both axes over 300 ms; the
     * listener does nothing, so the view stays visible at full size afterwards.
     */
    private void scaleIn(View view) {
        view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1f);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleInX).with(scaleInY);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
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
    }

    /**
     * Moves the view between translationY -3 and 3 pixels and back over 2.5 s, repeating without
     * end (-1 is ValueAnimator.INFINITE). The animator is stored in the view's tag, which is where
     * cancelFloatAnimation looks for it.
     */
    final void startFloatAnimation(View v) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationY", -3,
                3, -3);
        anim.setDuration(2500);
        anim.setRepeatCount(-1);
        anim.start();
        v.setTag(anim);
    }

    /**
     * Does nothing unless the tag holds an ObjectAnimator, so views with no running float are
     * skipped; end() stops the loop and applies the animator's end value.
     */
    private void cancelFloatAnimation(View v) {
        if (v == null) {
            return;
        }
        if (v.getTag() == null) {
            return;
        }
        if (!(v.getTag() instanceof ObjectAnimator)) {
            return;
        }
        ((ObjectAnimator) v.getTag()).end();
    }

    /**
     * Must be set before the avatar, seal or floating icon handle a tap that reports onLocked or
     * onPoetrySelected, because those handlers call the listener without a null check; the bottom
     * buttons check for null.
     */
    public void setListener(PoetryActionListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the entry and builds the title right away. The lock-dependent views, the star, the
     * title itself and the report icon are added only after the pin has been laid out, since their
     * top margins are computed from the pin's bounds. checkFree turns on the single-free-poetry
     * rule for taps on the avatar, seal and floating icon.
     */
    public void bindPoetry(final MapBean.PoetryListBean poetry, final boolean checkFree) {
        this.poetry = poetry;
        //用户免费体验诗词
        final int freePoetryId = SpUtils.getDefault(getContext()).getInt("free_poetry_id");
        // The title is not added here; the pin's layout callback adds it once its margins are
        // known.
        titleView = new TextView(context);
        titleView.setText(poetry.getName());
        titleView.setTextColor(ScreenUtil.getColor2(2131034185));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100370));
        titleView.setBackgroundResource(2131493234);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(ScreenUtil.getDimensionPx(2131100029), 0, ScreenUtil.getDimensionPx(2131100029), 0);
        // Registered before the title is attached; it fires on a layout pass after the pin
        // callback adds the title, then removes itself so the decoration is added only once.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bottomDecor = new ImageView(context);
                LayoutParams bottomParams = new LayoutParams(ScreenUtil.getDimensionPx(2131099936),
                        ScreenUtil.getDimensionPx(2131099811));
                bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Uses the title's laid-out bottom as the top margin, so the decoration sits
                // directly under the title.
                bottomParams.topMargin = titleView.getBottom();
                bottomDecor.setLayoutParams(bottomParams);
                bottomDecor.setImageResource(2131493235);
                addView(bottomDecor);
            }
        });
        // Removes itself on its first call, so the views below are created once per bind.
        pinView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pinView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // middle is the pin's vertical centre moved up by a fixed dimension; a pin laid
                // out from top 100 to bottom 200 gives 150 minus that dimension. Every view added
                // below stacks upward from this line.
                int middle = (pinView.getTop() + pinView.getBottom()) / 2 - ScreenUtil.getDimensionPx(2131100228);
                LayoutParams titleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        ScreenUtil.getDimensionPx(2131100187));
                titleViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The lock value picks the marker: 2 gives the animated avatar, 1 and 3 the
                // floating icon, 4 the seal; any other value adds only the title and leaves the
                // pin without an image.
                switch (poetry.getLock()) {
                    case 2: {
                        avatarView = new ImageView(context);
                        LayoutParams picParams = new LayoutParams(ScreenUtil.getDimensionPx(2131099870),
                                ScreenUtil.getDimensionPx(2131100254));
                        picParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // The avatar's own height is subtracted from middle, so its bottom edge
                        // sits on middle.
                        picParams.topMargin = (middle -
                                ScreenUtil.getDimensionPx(2131100254));
                        avatarView.setLayoutParams(picParams);
                        avatarAnimation = new LottieDrawable();
                        avatarAnimation.setImagesAssetsFolder("anim/images/map_avatar");
                        // fromFileSync loads the JSON on the calling thread, which here is the UI
                        // thread inside the layout callback.
                        LottieComposition composition = LottieComposition.Factory.fromFileSync(context, "anim/json/map_avatar.json");
                        avatarAnimation.setComposition(composition);
                        avatarAnimation.loop(true);
                        avatarAnimation.playAnimation();
                        avatarView.setImageDrawable(avatarAnimation);
                        addView(avatarView);
                        avatarView.setOnClickListener(v ->
                        {
                            // With checkFree on, a tap animates only when the stored value is -1
                            // (this poetry id is then saved) or equals this poetry id; any other
                            // stored id reports onLocked. With checkFree off, every tap plays the
                            // press animation.
                            if (checkFree) {
                                if (freePoetryId == -1) {
                                    //保存免费体验的poetry id
                                    SpUtils.getDefault(getContext()).putInt2("free_poetry_id", poetry
                                            .getPoetryId());
                                    playPressAnimation(avatarView);
                                } else if (freePoetryId == poetry.getPoetryId()) {
                                    playPressAnimation(avatarView);
                                } else {
                                    listener.onLocked();
                                }

                            } else {
                                playPressAnimation(avatarView);

                            }

                        });
                        // The title's top margin is the avatar's top edge moved up by a further
                        // spacing dimension.
                        titleViewParams.setMargins(0, (middle - ScreenUtil.getDimensionPx(2131100254)
                                - ScreenUtil.getDimensionPx(2131100237)), 0, 0);

                        starView = new ImageView(context);
                        LayoutParams starParams = new LayoutParams(ScreenUtil.getDimensionPx(2131099852),
                                ScreenUtil.getDimensionPx(2131100147));

                        starParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // The star row goes above the title: the title's top margin less one more
                        // dimension.
                        starParams.topMargin = middle - ScreenUtil.getDimensionPx(2131100254)
                                - ScreenUtil.getDimensionPx(2131100237) - ScreenUtil
                                .getDimensionPx(2131100180);
                        starView.setLayoutParams(starParams);
                        // Star values 0 to 3 choose one of four images; any other value leaves
                        // starView without an image, although it is still added.
                        switch (poetry.getStar()) {

                            case 0:
                                starView.setImageResource(2131493230);
                                break;
                            case 1:
                                starView.setImageResource(2131493231);
                                break;
                            case 2:
                                starView.setImageResource(2131493232);
                                break;
                            case 3:
                                starView.setImageResource(2131493233);
                                break;

                        }
                        addView(starView);
                        pinView.setImageResource(2131493223);
                        starView.setVisibility(VISIBLE);
                    }
                    break;
                    case 1:
                    case 3: {
                        // Square icon whose side equals the amount subtracted from middle, so its
                        // bottom rests on middle and it then floats 3 px up and down around that
                        // spot.
                        bounceView = new ImageView(context);
                        LayoutParams bounceParams = new LayoutParams(ScreenUtil.getDimensionPx(2131100237),
                                ScreenUtil.getDimensionPx(2131100237));
                        bounceParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        bounceParams.topMargin = (middle - ScreenUtil.getDimensionPx(2131100237));
                        bounceView.setLayoutParams(bounceParams);
                        bounceView.setImageResource(2131493229);
                        addView(bounceView);
                        startFloatAnimation(bounceView);

                        bounceView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With checkFree on, a tap on the floating icon always reports
                                // onLocked and never selects; the stored free id is not consulted.
                                if (checkFree) {
                                    listener.onLocked();
                                } else {
                                    listener.onPoetrySelected(poetry);

                                }

                            }
                        });
                        // Title top is middle minus twice the icon size, which is one icon size
                        // above the icon's top edge.
                        titleViewParams.setMargins(0, (middle - ScreenUtil.getDimensionPx(2131100237)
                                - ScreenUtil.getDimensionPx(2131100237)), 0, 0);
                        pinView.setImageResource(2131493222);
                    }
                    break;
                    case 4: {
                        sealView = new ImageView(context);
                        LayoutParams sealParams = new LayoutParams(ScreenUtil.getDimensionPx(2131100239),
                                ScreenUtil.getDimensionPx(2131099807));
                        sealParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // The seal's height is subtracted from middle, so its bottom edge sits on
                        // middle.
                        sealParams.topMargin = (middle - ScreenUtil.getDimensionPx(2131099807));
                        sealView.setImageResource(2131493227);
                        sealView.setLayoutParams(sealParams);
                        addView(sealView);
                        sealView.setOnClickListener(v ->
                        {
                            // Same rule as the avatar, except that here a stored value of 0 is the
                            // case that saves this poetry id.
                            if (checkFree) {
                                if (freePoetryId == 0) {
                                    SpUtils.getDefault(getContext()).putInt2("free_poetry_id", poetry
                                            .getPoetryId());

                                    playPressAnimation(sealView);
                                } else if (freePoetryId == poetry.getPoetryId()) {
                                    playPressAnimation(sealView);


                                } else {
                                    listener.onLocked();
                                }

                            } else {
                                playPressAnimation(sealView);

                            }

                        });


                        // Title top is the seal's top edge moved up by the same spacing dimension
                        // used above the avatar.
                        titleViewParams.setMargins(0, (middle - ScreenUtil.getDimensionPx(2131099807)
                                - (ScreenUtil.getDimensionPx(2131100237))), 0, 0);

                        starView = new ImageView(context);
                        LayoutParams starParams = new LayoutParams(ScreenUtil.getDimensionPx(2131099852),
                                ScreenUtil.getDimensionPx(2131100147));

                        starParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // The star row goes above the title, offset by the same dimension as in
                        // the avatar case.
                        starParams.topMargin = (int) (middle - ScreenUtil.getDimensionPx(2131099807)
                                - ScreenUtil.getDimensionPx(2131100237)
                                - ScreenUtil.getDimensionPx(2131100180));
                        starView.setLayoutParams(starParams);

                        switch (poetry.getStar()) {

                            case 0:
                                starView.setImageResource(2131493230);
                                break;
                            case 1:
                                starView.setImageResource(2131493231);
                                break;
                            case 2:
                                starView.setImageResource(2131493232);
                                break;
                            case 3:
                                starView.setImageResource(2131493233);
                                break;

                        }
                        addView(starView);
                        pinView.setImageResource(2131493223);
                        starView.setVisibility(VISIBLE);
                    }
                    break;
                }
                // The title is attached only now, after the lock branch has fixed its margins; an
                // unmatched lock value leaves its top margin at zero.
                titleView.setLayoutParams(titleViewParams);
                titleView.setId(R.id.title_view);
                addView(titleView);
                // The report icon is added only for entries with a non-empty report URL;
                // TextUtils.isEmpty also treats null as empty.
                if (!TextUtils.isEmpty(poetry.getReportUrl())) {
                    titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                            .OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            reportIcon = new ImageView(context);
                            LayoutParams reportParams = new LayoutParams(ScreenUtil.getDimensionPx(2131100174),
                                    ScreenUtil.getDimensionPx(2131100174));
                            // The icon overlaps the title's right end by a dimension and is
                            // centred on the title vertically: a title from top 40 to bottom 80
                            // with icon side s gets a top margin of 60 − s/2.
                            reportParams.leftMargin = titleView.getRight() - ScreenUtil.getDimensionPx(2131100179);
                            reportParams.topMargin = (titleView.getBottom() + titleView.getTop()) / 2 - ScreenUtil
                                    .getDimensionPx(2131100174) / 2;
                            reportIcon.setLayoutParams(reportParams);
                            reportIcon.setBackgroundResource(2131492941);
                            reportIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                            reportIcon.setPadding(ScreenUtil.getDimensionPx(2131099874),
                                    ScreenUtil.getDimensionPx(2131099838),
                                    ScreenUtil.getDimensionPx(2131099824),
                                    ScreenUtil.getDimensionPx(2131099838)
                            );
                            reportIcon.setImageResource(2131493167);
                            reportIcon.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // isClickTooFrequent already records the time when it lets a
                                    // tap through; an accepted tap opens the report URL and logs a
                                    // tracking event.
                                    if (!isClickTooFrequent()) {
                                        lastClickTime = System.currentTimeMillis();
                                        listener.onOpenReport(poetry.getReportUrl());
                                        EventTracker.onEvent(context, "clickPoetryStudyReport");
                                    }
                                }
                            });
                            addView(reportIcon);
                            // Requests a layout so the new icon is measured and onLayout can
                            // adjust its width.
                            requestLayout();
                        }
                    });
                }
            }

            ;
        });

    }

    ;

    /**
     * After the normal layout, the report icon's right edge is reset to its left plus
     * scaleForScreen(58), keeping its left, top and height. This runs on every layout pass, so it
     * replaces the width from the icon's layout params each time.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (reportIcon != null) {
            reportIcon.layout(reportIcon.getLeft(), reportIcon.getTop(), (int) (reportIcon.getLeft() + ScreenUtil
                    .scaleForScreen(58)), reportIcon.getTop() + reportIcon.getHeight());
        }
    }

    /**
     * Returns true when less than 800 ms have passed since lastClickTime and leaves the time
     * unchanged; otherwise it records now and returns false. Example: with the last click at 10
     * 000 ms, a tap at 10 500 is rejected (500 < 800), while one at 10 900 is accepted and becomes
     * the new reference. Because lastClickTime starts at 0, the first tap always passes.
     */
    final boolean isClickTooFrequent() {
        long tempTime = System.currentTimeMillis();
        if (tempTime - lastClickTime < 800) {
            return true;
        } else {
            lastClickTime = tempTime;
            return false;
        }
    }

    /**
     * Builds the views that exist before any bind: the pin near the top and centred, and the two
     * action buttons in the bottom corners, both INVISIBLE until playPressAnimation scales them
     * in.
     */
    private void initViews() {
        // Children may draw outside this view's bounds instead of being clipped.
        setClipChildren(false);
        pinView = new ImageView(context);
        LayoutParams pinParams = new LayoutParams(ScreenUtil.getDimensionPx(2131100259),
                ScreenUtil.getDimensionPx(2131100115));
        pinParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pinParams.topMargin = ScreenUtil.getDimensionPx(2131099943);
        pinView.setLayoutParams(pinParams);
        addView(pinView);

        leftButton = new AnimButton(context);
        LayoutParams leftParams = new LayoutParams(ScreenUtil.getDimensionPx(2131099895),
                ScreenUtil.getDimensionPx(2131100219));
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftButton.setLayoutParams(leftParams);
        // Margins set after setLayoutParams still apply, because the button holds this same params
        // object.
        leftParams.setMargins(ScreenUtil.getDimensionPx(2131099912),
                0, 0, 0);
        leftButton.setBackgroundResource(2131493228);
        leftButton.setVisibility(INVISIBLE);
        addView(leftButton);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button calls onStartStudy without the debounce used on the right
                // button.
                if (listener != null) {
                    listener.onStartStudy(poetry);
                }
            }
        });

        rightButton = new AnimButton(context);
        LayoutParams rightParams = new LayoutParams(ScreenUtil.getDimensionPx(2131099895),
                ScreenUtil.getDimensionPx(2131100219));
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.setMargins(0, 0, ScreenUtil.getDimensionPx(2131099912), 0);
        rightButton.setLayoutParams(rightParams);
        rightButton.setBackgroundResource(2131493225);
        rightButton.setVisibility(INVISIBLE);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button is debounced and shares lastClickTime with the report icon.
                if (listener != null && !isClickTooFrequent()) {
                    listener.onReview(poetry);
                }
            }
        });
        addView(rightButton);
    }

    /**
     * Callbacks through which the marker reports user actions: onPoetrySelected comes from the
     * floating icon, onStartStudy and onReview from the left and right buttons, onOpenReport with
     * the entry's report URL, and onLocked when checkFree refuses a tap.
     */
    public interface PoetryActionListener {
        public void onPoetrySelected(MapBean.PoetryListBean item);

        public void onReview(MapBean.PoetryListBean item);

        public void onStartStudy(MapBean.PoetryListBean item);

        public void onOpenReport(String url);

        public void onLocked();
    }
}
