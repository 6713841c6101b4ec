/*
 * Header button with a lock icon on its left and text whose color reflects the locked state.
 * Clicks go to the LockClickListener together with the current locked flag.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

/**
 * 环节头部锁定按钮
 */
public class StudyLockView extends TextView {
    /**
     * Starts true, and no method in this class changes it.
     */
    private boolean locked = true;
    private LockClickListener listener;

    public StudyLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        Drawable drawable = getResources().getDrawable(R.mipmap.study_header_lock_ico);
        // setCompoundDrawables needs explicit bounds, here a px143 square.
        drawable.setBounds(0, 0, ScreenUtil.getDimensionPx(R.dimen.px143), ScreenUtil.getDimensionPx(R.dimen.px143));
        setCompoundDrawables(drawable, null, null, null);
        setCompoundDrawablePadding(ScreenUtil.getDimensionPx(R.dimen.px0));
        setTextColor(ScreenUtil.getColor2(R.color.light_brown));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a click does nothing, not even the color change. When not
                // locked, the text switches to the temporary highlight color before the listener
                // runs.
                if (listener != null) {
                    if (!locked) {
                        updateTextColor(true);
                    }
                    listener.onLockClick(locked);
                }

            }
        });
    }

    /**
     * Passing true forces light_yellow2. Passing false picks brown when locked and blue when not.
     */
    public void updateTextColor(boolean tempUnLocked) {
        if (tempUnLocked) {
            setTextColor(ScreenUtil.getColor2(R.color.light_yellow2));
        } else {
            if (locked) {
                setTextColor(ScreenUtil.getColor2(R.color.light_brown));

            } else {
                setTextColor(ScreenUtil.getColor2(R.color.light_blue));
            }
        }

    }

    public void setListener(LockClickListener listener) {
        this.listener = listener;
    }

    public interface LockClickListener {
        void onLockClick(boolean locked);
    }
}
