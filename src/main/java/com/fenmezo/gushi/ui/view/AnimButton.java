/*
 * Button that plays a shrink-and-fade effect on touch down and restores itself on up or cancel. On
 * up it also plays a click sound and calls the stored listener. onTouchEvent consumes every event
 * and setOnClickListener only stores the listener, so the framework's own click handling is
 * bypassed.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.soldador.manager.AudioManager;

public class AnimButton extends Button {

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

    public AnimButton(Context context) {
        this(context, null);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAnimation();
    }

    /**
     * 初始化动画对象
     */
    private void initAnimation(){

        //按下动画
        animationSet = new AnimationSet(true);
        // The set's duration applies to both child animations, which run together and share one
        // interpolator because the set is created with true.
        animationSet.setDuration(150);
        animationSet.setRepeatCount(1);
        //结束后保持状态，手动复原
        animationSet.setFillAfter(true);
        //透明度
        alphaAnimation = new AlphaAnimation(1f, 0.5f);
        animationSet.addAnimation(alphaAnimation);
        //形变
        scaleAnimation = new ScaleAnimation(1.0f, 0.85f,1.0f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The 0.5 pivot relative to the view's own size keeps the center fixed. A 200 px wide
        // button ends 170 px wide and half transparent, and holds that state until clearAnimation.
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

            // Every ACTION_UP counts as a click, wherever the finger is lifted. The effect is
            // reset first, and with no listener set neither the sound nor the callback happens.
            case MotionEvent.ACTION_UP:

                //按下恢复位置
                resetAnimation();

                //外部监听
                if(clickListener != null){

                    //点击音
                    AudioManager.getInstance().playEffect(AudioManager.Effects.BUTTON);

                    clickListener.onClick(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:

                //按下恢复位置
                resetAnimation();

                break;
        }
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }
}
