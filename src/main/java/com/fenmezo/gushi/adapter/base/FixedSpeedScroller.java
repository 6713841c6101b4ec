/*
 * Scroller that substitutes its own duration, 1200 ms unless setDuration changes it, for the
 * duration passed to timed scrolls, so every such scroll takes the same time whatever the
 * distance.
 */
package com.fenmezo.gushi.adapter.base;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * desciption:自定制的滑动速度
 */


public class FixedSpeedScroller extends Scroller {
    private int duration =1200;//默认滑动时间1200 ms

    /**
     * 构造方法
     */
    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
    super.startScroll(startX, startY, dx, dy);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored in favour of the field.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
