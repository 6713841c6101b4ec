/*
 * Animates the widths of two views together, from their current widths to the given targets, using
 * one integer animator that runs from 0 to 100. The constructor records each start width and its
 * change. setDuration stores the length, and start adds the update listener and runs the animator.
 * setDuration must therefore be called before start.
 */
package com.fenmezo.gushi.anim;

import android.animation.ValueAnimator;
import android.view.View;

public class ViewWidthAnimator {

    private View firstView;
    private int firstStartWidth;
    private View secondView;
    private int secondStartWidth;
    private ValueAnimator animator = ValueAnimator.ofInt(0, 100);

    private int firstDelta;
    private int secondDelta;

    private int duration;

    /**
     * Start widths are read here, so both views should already be laid out; a view whose width is
     * still 0 animates from 0.
     */
    public ViewWidthAnimator(View firstView, View secondView, int firstEndWidth, int secondEndWidth) {

        this.firstView = firstView;
        this.secondView = secondView;
        this.firstStartWidth = firstView.getWidth();
        this.secondStartWidth = secondView.getWidth();

        // Total width change, applied proportionally as the animator runs from 0 to 100
        firstDelta = firstEndWidth - firstView.getWidth();
        secondDelta = secondEndWidth - secondView.getWidth();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void start() {

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int curValue = (int) animation.getAnimatedValue();
                // Multiplying before dividing keeps precision. For example, start 200, delta 100
                // and value 50 give 200 + 5000 / 100 = 250.
                firstView.getLayoutParams().width = firstStartWidth + firstDelta * curValue / 100;
                secondView.getLayoutParams().width = secondStartWidth + secondDelta * curValue / 100;

                firstView.requestLayout();
                secondView.requestLayout();

            }
        });

        animator.setDuration(duration);
        animator.start();
    }
}
