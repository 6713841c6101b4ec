/*
 * A header that cross-fades between two inflated children: a container with the title and lock
 * icon, shown while locked, and a subtext shown once unlocked. switchPage records the state and
 * fades one child in over the other, and clicks report that state to the LockSwitchListener. Title
 * and subtext sizes and padding scale with a screen ratio.
 */
package com.fenmezo.gushi.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

public class StudyLockViewV2 extends RelativeLayout {
    private TextView subText;
    private TextView titleText;
    private LinearLayout container;

    private LockSwitchListener listener;
    // 锁定时显示带锁图标的 container，解锁后显示 subText
    private boolean locked = true;

    public StudyLockViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The ratio equals 1 on a 16:9 landscape screen such as 1920×1080 and grows on wider
        // screens, scaling the text sizes and left padding below.
        float ratio = (720f * ScreenUtil.getScreenWidth()) / (1280 * ScreenUtil.getScreenHeight());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_sodut_header_lock, this, true);

        container = findViewById(R.id.container);

        titleText = findViewById(R.id.title);



        ImageView ivLock = findViewById(R.id.study_header_lock_ico);
        titleText.setTextColor(ScreenUtil.getColor2(R.color.white_dark));
        titleText.getPaint().setTextSize(ScreenUtil.scaleForScreen( 36)*ratio);
        container.setPadding((int) (ScreenUtil.scaleForScreen(60)*ratio), 0, 0, 0);

        subText = findViewById(R.id.content_text);
        subText.setTextColor(ScreenUtil.getColor2(R.color.white_dark));
        subText.getPaint().setTextSize(ScreenUtil.scaleForScreen(28)*ratio);
        subText.setPadding((int) (ScreenUtil.scaleForScreen(60)*ratio), 0, 0, 0);


        // The listener gets true while the locked page (container) is showing.
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onLockSwitch(locked);
                }
            }
        });
    }

    /**
     * Both 300 ms animators start back to back without an AnimatorSet, so they run side by side.
     * Visibility is not changed at the end, so the faded-out view stays VISIBLE at alpha 0.
     */
    private void crossFade(View from, View target) {
        ObjectAnimator alphaOn = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        alphaOn.setDuration(300);

        ObjectAnimator alphaOff = ObjectAnimator.ofFloat(from, "alpha", 1f, 0f);
        alphaOff.setDuration(300);

        // 同时播放两个动画
        alphaOn.start();
        alphaOff.start();
    }

    public void switchPage(boolean toContainer) {
        // Both children are made visible, and the incoming one starts at alpha 0 so it fades in
        // rather than popping. The outgoing animator starts at alpha 1, whatever the view's alpha
        // was before.
        locked = toContainer;
        if (toContainer) {
            container.setVisibility(VISIBLE);
            container.setAlpha(0f);
            subText.setVisibility(VISIBLE);
            crossFade(subText, container);
        } else {
            container.setVisibility(VISIBLE);
            subText.setVisibility(VISIBLE);
            subText.setAlpha(0f);
            crossFade(container, subText);
        }

    }

    // Currently has no effect.
    public void setEnabledState(boolean enable) {
    }

    public void setListener(
        LockSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Both children get the same string, so the text does not change across page switches.
     */
    public void setTitle(String title){
        titleText.setText(title);
        subText.setText(title);
    }

    public interface LockSwitchListener {
        void onLockSwitch(boolean locked);
    }
}
