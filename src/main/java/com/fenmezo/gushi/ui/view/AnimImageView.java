/*
 * Image view with the same press effect as AnimButton, but 100 ms long and with no click sound. It
 * keeps its own click listener and consumes every touch event. On ACTION_UP it calls the listener
 * before clearing the effect, so the callback runs while the pressed look is still applied.
 */
package com.fenmezo.gushi.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AnimImageView extends ImageView {

    /**
     * 按下动画对象
     */
    AnimationSet animationSet;
    ScaleAnimation scaleAnimation;
    AlphaAnimation alphaAnimation;

    /**
     * 监听器，不使用view原有的监听器
     */
    OnClickListener clickListener;

    /**
     * There is no constructor that takes only a Context, so creating this view in code means
     * passing an AttributeSet, which may be null.
     */
    public AnimImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAnimation();
    }

    /**
     * 初始化动画对象
     */
    private void initAnimation(){

        //按下动画
        animationSet = new AnimationSet(true);
        // Over 100 ms the view fades to half alpha and shrinks to 0.85 about its center, then
        // holds that state until resetAnimation.
        animationSet.setDuration(100);
        animationSet.setRepeatCount(1);
        //结束后保持状态，手动复原
        animationSet.setFillAfter(true);
        //透明度
        alphaAnimation = new AlphaAnimation(1f, 0.5f);
        animationSet.addAnimation(alphaAnimation);
        //形变
        scaleAnimation = new ScaleAnimation(1.0f, 0.85f,1.0f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
    }

    /**
     * 按下时的动画
     */
    private void playPressAnimation(){

        startAnimation(animationSet);
    }

    /**
     * 松开后复原
     */
    private void resetAnimation(){

        clearAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                //按下动画
                playPressAnimation();

                break;

            // Any ACTION_UP counts as a click regardless of where the finger lifts, and with no
            // listener only the reset happens.
            case MotionEvent.ACTION_UP:

                //外部监听
                if(clickListener != null){

                    clickListener.onClick(this);
                }

                //按下恢复位置
                resetAnimation();

                break;

            case MotionEvent.ACTION_CANCEL:

                //按下恢复位置
                resetAnimation();

                break;
        }
        // Returning true claims the whole gesture, even when no listener is set.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }
}
