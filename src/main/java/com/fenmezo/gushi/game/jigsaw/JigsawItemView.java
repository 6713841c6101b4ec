/*
 * ImageView that sends each of its own touch events to a ViewDragHelper whose callback accepts any
 * view and leaves drag positions unclamped.
 */
package com.fenmezo.gushi.game.jigsaw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

@SuppressLint("AppCompatCustomView")
public class JigsawItemView extends ImageView {

    private ViewDragHelper dragHelper;

    public JigsawItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    private void initDragHelper() {
        // tryCaptureView returns true for every child and both clamp methods return the proposed
        // position unchanged, so no bounds limit a drag.
        dragHelper = ViewDragHelper.create(null, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                return left;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                return top;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        dragHelper.processTouchEvent(event);
        return true;
    }

    public JigsawItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }
}
