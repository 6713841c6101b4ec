/*
 * Builds one expandable map item entirely in code. The constructor adds a horizontally centred top
 * image. bind then creates a title and waits for layout passes, because placement depends on
 * measured positions. Based on the bean's state, it adds a floating icon, a looping Lottie avatar
 * or a bubble above the top image's shifted centre, puts the title above that view, and adds a
 * decor image under the title. A tap on the floating icon reports straight to the listener. A tap
 * on the avatar or bubble first plays a sound and a shrink-and-restore animation. The looping
 * animations are stopped by stopAnimations or when the view is detached.
 */
package com.fenmezo.gushi.ui.view.mapItem;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenmezo.gushi.bean.response.MapExpandBean;
import com.soldador.manager.AudioManager;

public class MapExpandItemView extends BaseMapItemView {

    /**
     * Kept from the constructor and used to create every child view.
     */
    private Context context;
    private TextView titleView;
    private ImageView topImage;
    private ImageView floatingView;
    private ImageView titleDecor;
    private ImageView avatarView;
    private ImageView bubbleView;
    /**
     * Only created for state 2, so both stop paths check it for null.
     */
    private LottieDrawable lottieDrawable;

    /**
     * May be null; every callback site checks it, so clicks before setMapExpandListener are
     * silently dropped.
     */
    private MapExpandListener listener;
    /**
     * The bound item; it is handed back to the listener on clicks.
     */
    private MapExpandBean.MapExpandItemBean bean;


    public MapExpandItemView(Context context) {
        this(context, null);
    }

    /**
     * The top image is added here, before bind, because bind's layout callback reads topImage and
     * would fail if it did not exist yet.
     */
    public MapExpandItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addTopImage();
    }

    /**
     * The sound plays on every tap, including taps ignored because an animation is running. The
     * view's tag acts as a busy flag, and it must be a String or null for this cast, which holds
     * for the avatar and bubble views that call this method.
     */
    private void playClickAnimation(final View view) {
        AudioManager.getInstance().playEffect(AudioManager.Effects.BUTTON);
        String o = (String) view.getTag();
        if("anim".equals(o)){
            return;
        }
        view.setTag("anim");

        // The first stage shrinks the view to 90% around its centre in 150 ms; fill-after holds
        // the shrunken size until the second stage starts.
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1f, 0.9f, 1f,
                0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation1.setFillAfter(true);
        scaleAnimation1.setFillBefore(true);
        scaleAnimation1.setDuration(150);
        view.startAnimation(scaleAnimation1);
        scaleAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second stage grows from 0.9 back to 1 in another 150 ms, so a full tap takes
                // about 300 ms before onItemClick fires.
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.9f,
                        1f, 0.9f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation2.setDuration(150);
                scaleAnimation2.setFillBefore(true);
                scaleAnimation2.setFillBefore(true);
                view.startAnimation(scaleAnimation2);
                scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the busy flag before the callback lets the next tap animate
                        // again even if the listener takes time.
                        view.setTag("");
                        if (listener != null) {
                            listener.onItemClick(bean);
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
     * Moves the view between -3 and +3 pixels of vertical translation over 2500 ms and repeats
     * forever. The animator is stored in the view's tag so cancelFloatAnimation can find and end
     * it later.
     */
    private void startFloatAnimation(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", -3f, 3f, -3f);
        objectAnimator.setDuration(2500);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        view.setTag(objectAnimator);
    }


    /**
     * Width, height and top margin come from dimension resources; the image itself is only set
     * later, in bind, according to the state.
     */
    private void addTopImage() {
        setClipChildren(false);//设置 点击事件发生区域在该View之外，动画效果才能显示出来
        topImage = new ImageView(context);

        LayoutParams layoutParams = new LayoutParams(ScreenUtil.getDimensionPx(2131100259), ScreenUtil.getDimensionPx(2131100115));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中
        layoutParams.topMargin = ScreenUtil.getDimensionPx(2131099943);
        topImage.setLayoutParams(layoutParams);
        addView(topImage);
    }

    public interface MapExpandListener {

        /**
         * 头像或气泡的点击动画结束后回调
         */
        void onItemClick(MapExpandBean.MapExpandItemBean itemBean);

        /**
         * 漂浮图标被点击时回调
         */
        void onSpecialItemClick(MapExpandBean.MapExpandItemBean bean);
    }


    /**
     * Each call creates a new title and registers new layout listeners that add views. Earlier
     * children are not removed.
     */
    public void bind(final MapExpandBean.MapExpandItemBean bean) {

        this.bean = bean;
        SpUtils.getDefault(getContext()).getInt("free_poetry_id");

        titleView = new TextView(context);
        titleView.setText(bean.getName());
        titleView.setTextColor(ScreenUtil.getColor2(2131034185));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        // The size is set on the Paint in pixels, bypassing TextView's scaled-pixel handling.
        titleView.getPaint().setTextSize(ScreenUtil.getDimensionPx(2131100370));
        titleView.setBackgroundResource(2131493234);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleView.setPadding(ScreenUtil.getDimensionPx(2131100029), 0, ScreenUtil.getDimensionPx(2131100029), 0);

        // The decor needs the title's laid-out bottom edge, which only exists after the title is
        // added at the end of the top-image callback and measured. The listener removes itself
        // first so it runs once.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //标题装饰小尾巴
                titleDecor = new ImageView(context);
                LayoutParams decorParams = new LayoutParams(ScreenUtil.getDimensionPx(2131099936), ScreenUtil.getDimensionPx(2131099811));
                decorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Places the decor's top at the title's bottom; for example, a title ending at 120
                // px gives the decor a 120 px top margin.
                decorParams.topMargin = titleView.getBottom();
                titleDecor.setLayoutParams(decorParams);
                titleDecor.setImageResource(2131493235);
                addView(titleDecor);
            }
        });

        // Waits for the top image to be laid out so its top and bottom are real positions rather
        // than 0.
        topImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int top = topImage.getTop();
                int bottom = topImage.getBottom();
                //中间位置往上偏移
                int centerY = (top + bottom) / 2 - ScreenUtil.getDimensionPx(2131100228);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.getDimensionPx(2131100187));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                int state = bean.getState();
                // Any state outside 0–3 adds no extra view, sets no top image, and leaves the
                // title's top margin at 0.
                switch (state) {
                    case 0:
                    // States 0 and 1 share this branch.
                    case 1://漂浮图标
                        floatingView = new ImageView(context);
                        LayoutParams params2 = new LayoutParams(ScreenUtil.getDimensionPx(2131100237), ScreenUtil.getDimensionPx(2131100237));
                        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // A top margin of centerY minus the icon size puts the icon's bottom edge
                        // exactly at centerY.
                        params2.topMargin = centerY - ScreenUtil.getDimensionPx(2131100237);
                        floatingView.setLayoutParams(params2);
                        floatingView.setImageResource(2131493229);
                        addView(floatingView);
                        startFloatAnimation(floatingView);///开始悬浮动画
                        // Unlike the avatar and bubble, this tap fires onSpecialItemClick
                        // immediately, with no sound or scale animation.
                        floatingView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onSpecialItemClick(bean);
                                }
                            }
                        });
                        // The title sits two icon sizes above centerY; for example, centerY 300
                        // and size 60 give a top margin of 180.
                        params.topMargin = centerY - ScreenUtil.getDimensionPx(2131100237) - ScreenUtil.getDimensionPx(2131100237);

                        topImage.setImageResource(2131493222);
                        break;
                    case 2://特别的头像动画
                        avatarView = new ImageView(context);
                        LayoutParams avatarParams = new LayoutParams(ScreenUtil.getDimensionPx(2131099870), ScreenUtil.getDimensionPx(2131100254));
                        avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        avatarParams.topMargin = centerY - ScreenUtil.getDimensionPx(2131100254);
                        avatarView.setLayoutParams(avatarParams);

                        // The composition is loaded synchronously from assets inside the layout
                        // callback and loops until stopAnimations or detachment stops it.
                        lottieDrawable = new LottieDrawable();
                        lottieDrawable.setImagesAssetsFolder("anim/images/map_avatar");
                        LottieComposition composition = LottieComposition.Factory.fromFileSync(context, "anim/json/map_avatar.json");
                        lottieDrawable.setComposition(composition);
                        lottieDrawable.loop(true);
                        lottieDrawable.playAnimation();
                        avatarView.setImageDrawable(lottieDrawable);

                        addView(avatarView);
                        avatarView.setOnClickListener(v -> {
                            playClickAnimation(avatarView);
                        });

                        // The avatar's height plus one floating-icon size lifts the title clear of
                        // the avatar.
                        params.topMargin = centerY - ScreenUtil.getDimensionPx(2131100254) - ScreenUtil.getDimensionPx(2131100237);
                        topImage.setImageResource(2131493223);
                        break;
                    case 3:
                        bubbleView = new ImageView(context);
                        LayoutParams bubbleParams = new LayoutParams(ScreenUtil.getDimensionPx(2131100239), ScreenUtil.getDimensionPx(2131099807));
                        bubbleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // As with the floating icon, the bubble's bottom edge lands on centerY.
                        bubbleParams.topMargin = centerY - ScreenUtil.getDimensionPx(2131099807);
                        bubbleView.setImageResource(2131493227);
                        bubbleView.setLayoutParams(bubbleParams);
                        addView(bubbleView);

                        bubbleView.setOnClickListener(v -> {
                            playClickAnimation(bubbleView);
                        });

                        params.topMargin = centerY - ScreenUtil.getDimensionPx(2131099807) - ScreenUtil.getDimensionPx(2131100237);
                        topImage.setImageResource(2131493223);
                        break;
                }

                //标题
                titleView.setLayoutParams(params);
                titleView.setId(R.id.text_title);
                // Added last, so it draws above the state view. Adding it also lets the title's
                // pending layout listener fire and add the decor.
                addView(titleView);
            }
        });

    }

    /**
     * 结束漂浮动画
     */
    private void cancelFloatAnimation(View view) {

        // Returns quietly for a null view or a tag that is not an ObjectAnimator, such as a view
        // whose animation never started.
        if (view == null) return;
        if (view.getTag() == null) return;
        if (!(view.getTag() instanceof ObjectAnimator)) return;
        ObjectAnimator anim = (ObjectAnimator) view.getTag();
        // end() stops the infinite repeat and leaves the view at the animator's final translation.
        anim.end();
    }

    @Override
    public void stopAnimations() {
        if (floatingView != null) {
            cancelFloatAnimation(floatingView);
        }

        if (lottieDrawable != null) {
            lottieDrawable.stop();
            lottieDrawable.clearComposition();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the looping float animator and Lottie drawable when the view leaves the window, so
        // they do not keep running for a view that is no longer shown.
        cancelFloatAnimation(floatingView);
        if (lottieDrawable != null) {
            lottieDrawable.stop();
            lottieDrawable.clearComposition();
        }
    }

    /**
     * The listener is read at click time, so it can be set before or after bind.
     */
    public void setMapExpandListener(MapExpandListener listener) {
        this.listener = listener;
    }
}
