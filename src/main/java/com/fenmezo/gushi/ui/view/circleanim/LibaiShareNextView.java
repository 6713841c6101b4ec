/*
 * Image bar that splits a tap by horizontal position: a finger lifted on the left half calls
 * onShare, and one lifted on the right half calls onClose.
 */
package com.fenmezo.gushi.ui.view.circleanim;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 朗读结束后的底部按钮条（图片由调用方加载）：左半边“分享”，右半边“下一步”（关闭分享条）
 */
public class LibaiShareNextView extends ImageView {

    private ShareListener listener;

    public LibaiShareNextView(Context context) {
        super(context);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_UP inside the view's bounds counts, so a drag that ends outside the view
        // does nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null
                && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            // With width 300, for example, x 149 shares and x 150 closes.
            if (event.getX() < getWidth() / 2f) {
                listener.onShare();
            } else {
                listener.onClose();
            }
        }
        // Returning true for every event, ACTION_DOWN included, is what lets the view receive the
        // later ACTION_UP.
        return true;
    }

    public interface ShareListener {
        void onShare();

        void onClose();
    }
}
