/*
 * Draws one poem entry on a study map as a RelativeLayout: a base plate, a title label and,
 * depending on the poem's lock value, an animated avatar with stars, a flag with stars, a floating
 * lock, or a floating lock with a countdown. Callers set the lock state and listener, then call
 * bindPoetry, which builds most children inside one-shot global layout callbacks so their
 * positions can be derived from the measured base image and title. Tapping the avatar or flag
 * plays a press animation that toggles two bottom buttons, and those buttons report to the
 * listener. The countdown runs on background threads that post ticks to countdownHandler, which
 * updates the text, and release stops the animations and the thread.
 */
package com.fenmezo.gushi.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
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

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.MapBean;
import com.bumptech.glide.Glide;
import app.core.util.ScreenUtil;
import com.soldador.manager.AudioManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 地图上的诗词条目View
 */
public class MapItemView extends RelativeLayout {
    /**
     * Message codes for countdownHandler: MSG_EXIT_THREAD means the countdown reached zero, and
     * MSG_CHANGE_TIME carries the remaining seconds in arg1.
     */
    private final static int MSG_EXIT_THREAD = 1;
    private final static int MSG_CHANGE_TIME = 0;
    //数据
    private MapBean.PoetryListBean poetry;
    /**
     * Set through setLockState; bindPoetry compares it with 3 to decide whether a poem with lock 4
     * is shown as lock 2, and lockedFlag is passed unchanged to onLockedClick.
     */
    private int lockState;
    private boolean lockedFlag;
    /**
     * Seconds still to count, decremented by the producer thread in startCountdown, so it is
     * written from a background thread.
     */
    private long remainingSeconds;

    private Context context;
    private MapItemListener listener;
    /**
     * The HandlerThread created by startCountdown; it stays null unless a poem with lock 3 was
     * bound, and both release and countdownHandler quit it.
     */
    HandlerThread workerThread;

    //---ui相关---
    private ImageView baseImage;//标签图片（最底部）
    private TextView titleView;//标题背景
    private ImageView triangleImage;//下部标签三角形图
    private ImageView avatarImage;//小动画头像
    private ImageView starImage;//标签星星图片
    private ImageView flagImage;//标签旗帜图片
    private ImageView lockImage;//标签锁
    private StrokeTextView countdownText;//标签锁出现的倒计时文字（仅对于冷却时间）
    private ImageView reportButton;//学习报告按钮
    private LottieDrawable avatarAnimation;//头像动画
    /**
     * True while the poem and card buttons are shown; it flips at the end of each completed press
     * animation.
     */
    private boolean expanded = false;
    private AnimButton poemButton;
    private AnimButton cardButton;

    /**
     * Ends the lock's float animation, cancels the avatar animation, and, when a countdown text
     * exists (only the lock 3 case creates it, which is also where startCountdown runs), quits the
     * worker thread and drops queued countdown messages so no later tick calls setCount.
     */
    public void release() {
        if (lockImage != null) {
            endFloatAnimation(lockImage);
        }
        if (avatarAnimation != null) {
            avatarAnimation.cancelAnimation();
        }
        if (countdownText != null) {
            workerThread.quit();
            countdownHandler.removeMessages(MSG_CHANGE_TIME);
            countdownHandler.removeMessages(MSG_EXIT_THREAD);
        }
    }

    /**
     * Callbacks raised by the lock, the report button, the end of the countdown, and the two
     * bottom buttons.
     */
    public interface MapItemListener {
        void onLockedClick(boolean unlock, int lockState);

        void onReportClick(String url);

        void onCountdownEnd();

        void onPoemClick(MapBean.PoetryListBean poetryBean);

        void onCardClick(MapBean.PoetryListBean poetryBean);
    }

    public MapItemView(Context context) {
        this(context, null);
    }

    /**
     * Builds only the base image and the two hidden buttons; every other child is created after
     * bindPoetry.
     */
    public MapItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Uses two threads: the HandlerThread's handler forwards each arg1 to countdownHandler (0
     * becomes MSG_EXIT_THREAD, anything else MSG_CHANGE_TIME) and then sleeps one second, while a
     * plain thread enqueues every value from powerTime down to 0 at once. The sleep therefore
     * paces the ticks, e.g. powerTime 3 queues 3, 2, 1, 0, and the text shows 00:00:03, 00:00:02
     * and 00:00:01 a second apart before the end message.
     */
    private void startCountdown(long powerTime) {
        remainingSeconds = powerTime;
        workerThread = new HandlerThread("map");
        workerThread.start();
        Handler workerHandler = new Handler(workerThread.getLooper(), msg -> {
            try {
                //剩余时间
                int cooldownTimeMs = msg.arg1;
                // Obtained from countdownHandler so the tick is delivered on that handler's
                // looper, where UI changes are made.
                Message message = countdownHandler.obtainMessage();
                //倒计时结束
                if (cooldownTimeMs == 0) {
                    message.what = MSG_EXIT_THREAD;
                } else {
                    message.what = MSG_CHANGE_TIME;
                    message.arg1 = cooldownTimeMs;
                }
                countdownHandler.sendMessage(message);
                // All messages are already queued by the producer thread, so this sleep alone
                // spaces the ticks one second apart.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        // This local Thread shadows the field of the same name; the field still refers to the
        // HandlerThread that release and countdownHandler quit.
        Thread workerThread = new Thread(() -> {
            do {
                Message msg = workerHandler.obtainMessage();
                msg.arg1 = (int) this.remainingSeconds;
                workerHandler.sendMessage(msg);
                // The do-while sends powerTime + 1 messages; with powerTime 0 only the end message
                // is sent.
                remainingSeconds--;
            } while (remainingSeconds >= 0);
        });
        workerThread.start();
    }

    /**
     * Plays the button sound, shrinks the view to 0.9 for 150 ms, grows it back for 150 ms, and
     * only then toggles the bottom buttons. The "anim" tag marks a running press, so taps during
     * it just play the sound. The cast assumes a String or null tag, which holds because only the
     * avatar and flag images use this method and only it sets their tags.
     */
    private void playPressAnimation(final View view) {
        AudioManager.getInstance().playEffect(AudioManager.Effects.BUTTON);
        String str = (String) view.getTag();
        if ("anim".equals(str)) {
            return;
        }
        view.setTag("anim");
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Fill after keeps the view at 0.9 until the second half starts from the same scale.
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
                ScaleAnimation scaleAnimation1 = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation1.setDuration(150);
                scaleAnimation1.setFillBefore(true);
                scaleAnimation1.setFillBefore(true);
                view.startAnimation(scaleAnimation1);
                scaleAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Collapsed buttons grow in and expanded ones shrink out; the flag flips
                        // only after both animations have started.
                        if (!expanded) {
                            scaleIn(poemButton);
                            scaleIn(cardButton);
                        } else {
                            scaleOut(poemButton);
                            scaleOut(cardButton);
                        }
                        expanded = !expanded;
                        // Clearing the tag re-enables presses once the whole shrink-and-grow
                        // sequence is done.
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
     * Formats seconds as hh:mm:ss with each part padded to at least two digits, e.g. 3725 gives
     * hours 1, minutes (3725 - 3600) / 60 = 2 and seconds 3725 % 60 = 5, so "01:02:05"; 360000
     * seconds gives "100:00:00".
     */
    private String formatDuration(long powerTime) {
        int hours = (int) (powerTime / 60 / 60);
        int minutes = (int) ((powerTime - hours * 60 * 60) / 60);
        int seconds = (int) (powerTime % 60);
        String hourStr = hours < 10 ? "0" + hours : hours + "";
        String minStr = minutes < 10 ? "0" + minutes : minutes + "";
        String secStr = seconds < 10 ? "0" + seconds : seconds + "";
        return String.format("%s:%s:%s", hourStr, minStr, secStr);
    }

    //恢复状态需要退出线程，子线程不能直接更改ui，通过handler
    private Handler countdownHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int state = msg.what;
            if (state == MSG_CHANGE_TIME) {
                setCount(msg.arg1);
            } else {
                // Needs the listener to be set before the countdown ends; afterwards the text is
                // pinned at 00:00:00 and the worker thread quits.
                listener.onCountdownEnd();
                setCount(0);
                workerThread.quit();
            }
        }
    };

    /**
     * Disabling child clipping lets the scaled buttons and floating lock draw past their layout
     * bounds.
     */
    private void initViews() {
        setClipChildren(false);
        //标签图片（最底部）
        baseImage = new ImageView(context);
        // The base image is placed x226 below the top, and its laid-out position later anchors
        // every icon through the middle value in bindPoetry.
        LayoutParams baseImageParam = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.y98), ScreenUtil.getDimensionPx(R.dimen.x40));
        baseImageParam.addRule(CENTER_HORIZONTAL);
        baseImageParam.topMargin = ScreenUtil.getDimensionPx(R.dimen.x226);
        baseImage.setLayoutParams(baseImageParam);
        addView(baseImage);
        //---------------------------------------------
        poemButton = new AnimButton(context);
        LayoutParams poemParams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.y188), ScreenUtil.getDimensionPx(R.dimen.x76));
        poemParams.addRule(ALIGN_PARENT_BOTTOM);
        poemButton.setLayoutParams(poemParams);
        // The margins are set on the same params object after setLayoutParams and still apply at
        // the next layout pass.
        poemParams.setMargins(ScreenUtil.getDimensionPx(R.dimen.x20), 0, 0, 0);
        poemButton.setBackgroundResource(R.mipmap.img_study_map_gushi);
        // INVISIBLE keeps the button's layout space but hides it and blocks taps until scaleIn
        // shows it.
        poemButton.setVisibility(INVISIBLE);
        addView(poemButton);
        poemButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a listener is set.
                if (listener == null) return;
                listener.onPoemClick(poetry);
            }
        });
        //-------------
        cardButton = new AnimButton(context);
        LayoutParams cardParams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.y188), ScreenUtil.getDimensionPx(R.dimen.x76));
        cardParams.addRule(ALIGN_PARENT_BOTTOM);
        cardParams.addRule(ALIGN_PARENT_RIGHT);
        cardParams.setMargins(0, 0, ScreenUtil.getDimensionPx(R.dimen.x20), 0);
        cardButton.setLayoutParams(cardParams);
        cardButton.setBackgroundResource(R.mipmap.img_study_map_card);
        cardButton.setVisibility(INVISIBLE);
        cardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onCardClick(poetry);
            }
        });
        addView(cardButton);
    }

    /**
     * Shrinks the view from full size to zero over 300 ms with deceleration, then makes it
     * INVISIBLE so the collapsed button no longer takes taps. The listener is added after start
     * but still fires, because the end comes on a later frame.
     */
    private void scaleOut(final View view) {
        view.setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.0f);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(objectAnimatorScaleX).with(objectAnimatorScaleY);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Makes the view visible first so the growth from scale 0 to 1 over 300 ms can be seen; the
     * view stays visible when the animation ends.
     */
    private void scaleIn(final View view) {
        view.setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(objectAnimatorScaleX).with(objectAnimatorScaleY);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    //结束浮动动画
    private void endFloatAnimation(View view) {
        // Stops the float animator that startFloatAnimation stored in the view's tag; a missing or
        // non-animator tag is ignored.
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

    private void startFloatAnimation(final View view) {
        // Moves the view between -3 and +3 pixels vertically every 2.5 seconds, forever, and keeps
        // the animator in the tag so endFloatAnimation can stop it.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", -3f, 3f, -3f);
        objectAnimator.setDuration(2500);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        view.setTag(objectAnimator);
    }

    //绑定诗词数据
    public void bindPoetry(MapBean.PoetryListBean poetry) {
        this.poetry = poetry;
        //锁状态为3时，状态4按状态2显示
        if (poetry.getLock() == 4 && lockState == 3) {
            // Changes the passed bean itself, so later reads of getLock, including the lock click
            // callback, see 2.
            poetry.setLock(2);
        }
        //标签标题文字
        titleView = new TextView(context);
        titleView.setText(poetry.getName());
        titleView.setTextColor(ScreenUtil.getColor2(R.color.color_yellow_1));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.getPaint().setTextSize(ScreenUtil.scaleForScreen(32));
        titleView.setBackgroundResource(R.mipmap.img_study_map_title_bg);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding((int) ScreenUtil.scaleForScreen(30), 0, (int) ScreenUtil.scaleForScreen(30), 0);
        //下部标签三角形
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //下部标签三角形
                triangleImage = new ImageView(context);
                LayoutParams layoutParams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.y22), ScreenUtil.getDimensionPx(R.dimen.x12));
                layoutParams.addRule(CENTER_HORIZONTAL);
                layoutParams.topMargin = titleView.getBottom();
                triangleImage.setLayoutParams(layoutParams);
                Glide.with(context).load(R.mipmap.img_study_map_triangle).into(triangleImage);
                addView(triangleImage);
            }
        });
        //---------------
        baseImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        baseImage.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        //中点位置
                        int middle = (baseImage.getTop() + baseImage.getBottom()) / 2 - ScreenUtil.getDimensionPx(R.dimen.x8);
                        //---------------标题文字-----------------
                        LayoutParams titleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtil.getDimensionPx(R.dimen.x62));
                        titleViewParams.addRule(CENTER_HORIZONTAL);
                        //---------------小图标星-----------------
                        LayoutParams starImageParams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.y152), ScreenUtil.getDimensionPx(R.dimen.x50));
                        starImageParams.addRule(CENTER_HORIZONTAL);
                        //根据锁的类型设置图标
                        switch (poetry.getLock()) {
                            //头像与星星
                            case 2:
                                //标签头像
                                avatarImage = new ImageView(context);
                                LayoutParams avatarImageParams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.y166), ScreenUtil.getDimensionPx(R.dimen.x95));
                                avatarImageParams.addRule(CENTER_HORIZONTAL);
                                avatarImageParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x95);
                                avatarImage.setLayoutParams(avatarImageParams);
                                avatarAnimation = new LottieDrawable();
                                avatarAnimation.setImagesAssetsFolder("anim/images/map_avatar");
                                // The composition is read synchronously from assets inside this
                                // layout callback.
                                LottieComposition composition = LottieComposition.Factory.fromFileSync(context, "anim/json/map_avatar.json");
                                avatarAnimation.setComposition(composition);
                                avatarAnimation.loop(true);
                                avatarAnimation.playAnimation();
                                Glide.with(context).load(avatarAnimation).into(avatarImage);
                                addView(avatarImage);
                                avatarImage.setOnClickListener(v -> playPressAnimation(avatarImage));
                                titleViewParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x95) - ScreenUtil.getDimensionPx(R.dimen.x84);
                                //星星
                                starImage = new ImageView(context);
                                starImageParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x95) - ScreenUtil.getDimensionPx(R.dimen.x84) - ScreenUtil.getDimensionPx(R.dimen.x60);
                                starImage.setLayoutParams(starImageParams);
                                // A star value outside 0 to 3 loads no picture, but the empty star
                                // view is still added.
                                switch (poetry.getStar()) {
                                    case 0:
                                        Glide.with(context).load(R.mipmap.img_study_map_star_0).into(starImage);
                                        break;
                                    case 1:
                                        Glide.with(context).load(R.mipmap.img_study_map_star_1).into(starImage);
                                        break;
                                    case 2:
                                        Glide.with(context).load(R.mipmap.img_study_map_star_2).into(starImage);
                                        break;
                                    case 3:
                                        Glide.with(context).load(R.mipmap.img_study_map_star_3).into(starImage);
                                        break;
                                }
                                addView(starImage);
                                Glide.with(context).load(R.mipmap.img_study_map_base_yellow).into(baseImage);
                                starImage.setVisibility(VISIBLE);
                                break;
                            //旗帜与星星
                            case 4:
                                //旗帜
                                flagImage = new ImageView(context);
                                LayoutParams imageAlertViewParams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.y86), ScreenUtil.getDimensionPx(R.dimen.x116));
                                imageAlertViewParams.addRule(CENTER_HORIZONTAL);
                                imageAlertViewParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x116);
                                Glide.with(context).load(R.mipmap.img_study_map_flag).into(flagImage);
                                flagImage.setLayoutParams(imageAlertViewParams);
                                addView(flagImage);
                                flagImage.setOnClickListener(v -> playPressAnimation(flagImage));
                                //---------------
                                titleViewParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x116) - ScreenUtil.getDimensionPx(R.dimen.x84);
                                starImage = new ImageView(context);
                                starImageParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x116) - ScreenUtil.getDimensionPx(R.dimen.x84) - ScreenUtil.getDimensionPx(R.dimen.x60);
                                starImage.setLayoutParams(starImageParams);
                                switch (poetry.getStar()) {
                                    case 0:
                                        Glide.with(context).load(R.mipmap.img_study_map_star_0).into(starImage);
                                        break;
                                    case 1:
                                        Glide.with(context).load(R.mipmap.img_study_map_star_1).into(starImage);
                                        break;
                                    case 2:
                                        Glide.with(context).load(R.mipmap.img_study_map_star_2).into(starImage);
                                        break;
                                    case 3:
                                        Glide.with(context).load(R.mipmap.img_study_map_star_3).into(starImage);
                                        break;
                                }
                                addView(starImage);
                                Glide.with(context).load(R.mipmap.img_study_map_base_yellow).into(baseImage);
                                starImage.setVisibility(VISIBLE);
                                break;
                            //锁
                            case 1:
                                lockImage = new ImageView(context);
                                LayoutParams lockViewParams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.x84), ScreenUtil.getDimensionPx(R.dimen.x84));
                                lockViewParams.addRule(CENTER_HORIZONTAL);
                                lockViewParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x84);
                                lockImage.setLayoutParams(lockViewParams);
                                Glide.with(context).load(R.mipmap.img_study_map_lock).into(lockImage);
                                addView(lockImage);
                                startFloatAnimation(lockImage);
                                // lockedFlag is read at tap time, so a later setLockState changes
                                // what is reported.
                                lockImage.setOnClickListener(v -> listener.onLockedClick(lockedFlag, poetry.getLock()));
                                //灰色的底座
                                titleViewParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x84) - ScreenUtil.getDimensionPx(R.dimen.x84);
                                Glide.with(context).load(R.mipmap.img_study_map_base_gray).into(baseImage);
                                break;
                            //锁与倒计时
                            case 3:
                                lockImage = new ImageView(context);
                                LayoutParams lockParams = new LayoutParams(ScreenUtil.getDimensionPx(R.dimen.x84), ScreenUtil.getDimensionPx(R.dimen.x84));
                                lockParams.addRule(CENTER_HORIZONTAL);
                                lockParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x84);
                                lockImage.setLayoutParams(lockParams);
                                Glide.with(context).load(R.mipmap.img_study_map_lock).into(lockImage);
                                addView(lockImage);
                                startFloatAnimation(lockImage);
                                //开启倒计时
                                startCountdown(poetry.getPowerTime());
                                Glide.with(context).load(R.mipmap.img_study_map_base_gray).into(baseImage);
                                lockImage.setOnClickListener(v -> listener.onLockedClick(lockedFlag, poetry.getLock()));
                                //倒计时文字
                                countdownText = new StrokeTextView(context);
                                // Draws the countdown digits with a 6-wide gray stroke.
                                countdownText.setStroke(6, R.color.color_gray_0);
                                countdownText.getPaint().setFakeBoldText(true);
                                LayoutParams countdownTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                countdownTextParams.addRule(CENTER_HORIZONTAL);
                                countdownTextParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x84) - ScreenUtil.getDimensionPx(R.dimen.x38);
                                countdownText.getPaint().setTextSize(ScreenUtil.scaleForScreen(28));
                                countdownText.setLayoutParams(countdownTextParams);
                                addView(countdownText);
                                // Stacks the title above the countdown text, which itself sits
                                // above the lock.
                                titleViewParams.topMargin = middle - ScreenUtil.getDimensionPx(R.dimen.x84) - ScreenUtil.getDimensionPx(R.dimen.x38) - ScreenUtil.getDimensionPx(R.dimen.x84);
                                break;
                        }
                        //标签标题背景
                        titleView.setLayoutParams(titleViewParams);
                        // Gives the title a fixed resource id.
                        titleView.setId(R.id.map_item_title);
                        addView(titleView);

                        //有学习报告时显示报告按钮
                        if (!TextUtils.isEmpty(poetry.getReportUrl())) {
                            titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    //学习报告按钮
                                    reportButton = new ImageView(context);
                                    reportButton.setMinimumWidth((int) ScreenUtil.scaleForScreen(58));
                                    reportButton.setMinimumHeight((int) ScreenUtil.scaleForScreen(58));
                                    LayoutParams layoutParams = new LayoutParams((int) ScreenUtil.scaleForScreen(58), (int) ScreenUtil.scaleForScreen(58));
                                    // Overlaps the title's right edge by a scaled 6 px and centres
                                    // the 58-unit button vertically on the title.
                                    layoutParams.leftMargin = titleView.getRight() - (int) ScreenUtil.scaleForScreen(6);
                                    layoutParams.topMargin = (int) ((titleView.getBottom() + titleView.getTop()) / 2 - ScreenUtil.scaleForScreen(58) / 2);
                                    reportButton.setLayoutParams(layoutParams);
                                    reportButton.setBackgroundResource(R.mipmap.bg_study_report);
                                    reportButton.setScaleType(ImageView.ScaleType.FIT_XY);
                                    reportButton.setPadding((int) ScreenUtil.scaleForScreen(17), (int) ScreenUtil.scaleForScreen(14),
                                            (int) ScreenUtil.scaleForScreen(13), (int) ScreenUtil.scaleForScreen(14));
                                    Glide.with(context).load(R.mipmap.icon_study_report).into(reportButton);
                                    reportButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            listener.onReportClick(poetry.getReportUrl());
                                            // The analytics event is logged after the listener has
                                            // been told of the click.
                                            MobclickAgent.onEvent(context, "clickPoetryStudyReport");
                                        }
                                    });
                                    addView(reportButton);
                                    // Asks for a new layout pass so the newly added button is
                                    // measured and placed.
                                    requestLayout();
                                }
                            });
                        }


                    }
                });
    }

    /**
     * Stores the values used by bindPoetry's lock 4 remapping and by the lock click callback.
     */
    public void setLockState(boolean lockedFlag, int lockState) {
        this.lockedFlag = lockedFlag;
        this.lockState = lockState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (avatarAnimation != null) {
            avatarAnimation.cancelAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (reportButton != null) {
            reportButton.layout(reportButton.getLeft(), reportButton.getTop(), (int) (reportButton.getLeft() + ScreenUtil.scaleForScreen(58)), reportButton.getTop() + reportButton.getHeight());
        }
    }

    /**
     * Assumes countdownText exists, which only the lock 3 branch of bindPoetry ensures.
     */
    public void setCount(long powerTime) {
        countdownText.setText(formatDuration(powerTime));
    }

    /**
     * Must be set before the lock, report or countdown-end callbacks fire, since those call the
     * listener without a null check.
     */
    public void setListener(MapItemListener listener) {
        this.listener = listener;
    }

}
