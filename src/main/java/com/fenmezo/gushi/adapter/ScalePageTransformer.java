/*
 * Scales ViewPager pages by their distance from the centre, from full size down to minScale. It
 * moves the pivot so that shrunk neighbours stay against the centred page.
 */
package com.fenmezo.gushi.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private float minScale = 0.5f;

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getMeasuredWidth();

        view.setPivotY(view.getMeasuredHeight() / 2);
        view.setPivotX(pageWidth / 2);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.

            view.setScaleX(minScale);
            view.setScaleY(minScale);

            view.setPivotX(pageWidth);
        } else if (position <= 1) { // [-1,1]
             if (position < 0) { // [-1,0)
                // On the left side, at position -0.5 the scale is 0.5 + 0.5 * 0.5 = 0.75 and the
                // pivot sits at 0.75 of the width. At -1 the pivot reaches the right edge, which
                // matches the off-screen branch.
                float scaleFactor = minScale + (1 + position) * (1 - minScale);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                float pivotX = pageWidth * (position * -1 * 0.5f + 0.5f);

                view.setPivotX(pivotX);
            } else { // [0,1]
                // The right side mirrors it. At 0.5 the scale is 0.75 and the pivot sits at 0.25
                // of the width. At 1 the scale is 0.5 and the pivot is 0, which matches the
                // off-screen branch.
                float scaleFactor = 1 - position;
                scaleFactor = minScale + scaleFactor * (1 - minScale);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                float pivotX = pageWidth * ((1 - position) * 0.5f);

                view.setPivotX(pivotX);
            }

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setPivotX(0);
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        }
    }
}
