/*
 * Lazily created singleton that keeps one translucent overlay view for the whole screen, built
 * once from the application context. The view is added to WindowManager as a system overlay window
 * that takes no focus or touches, so input passes through to what lies beneath. show and hide add
 * and remove it, and the attached flag keeps repeated calls from adding or removing it twice.
 */
package com.soldador.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.config.App;

/**
 * 屏幕的半透明色mask
 */
public class ScreenMask {
    private static volatile ScreenMask instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout maskView;
    private boolean attached;

    private ScreenMask() {
        init(App.getContext());
    }

    public static ScreenMask getInstance() {
        if (instance == null) {
            synchronized (AudioManager.class) {
                if (instance == null) {
                    instance = new ScreenMask();
                }
            }
        }
        return instance;
    }

    private void init(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and later require TYPE_APPLICATION_OVERLAY for such windows; older versions
            // use TYPE_PHONE.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = -3;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        int[] notchSize = ScreenUtil.getNotchSizeByBrand();
        int navigationBarHeight = ScreenUtil.getNavigationBarHeight();
        // The window is a square whose side is the larger screen dimension plus the navigation bar
        // height plus the second value from getNotchSizeByBrand, so it covers the screen in either
        // orientation.
        int max = Math.max(ScreenUtil.getScreenHeight(), ScreenUtil.getScreenWidth()) + navigationBarHeight;
        layoutParams.width = max + notchSize[1];
        layoutParams.height = max + notchSize[1];
        maskView = new FrameLayout(context);
        maskView.setBackgroundColor(getColor(30));
    }

    /**
     * Clamps value to 10..80 and scales it to a fraction p = value / 80. As p grows, red, green
     * and blue fall toward dark and alpha rises toward 180. For the default 30, p = 0.375 gives
     * alpha 67, red 128, green 116 and blue 37.
     */
    public int getColor(int value) {
        if (value < 10) {
            value = 10;
        } else if (value > 80) {
            value = 80;
        }
        float percent = value / 80f;
        float r = 200 - 190 * percent;
        float g = 180 - 170 * percent;
        float b = 60 - 60 * percent;
        float a = 180 * percent;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * 显示屏幕的半透明浮层
     */
    public void show() {
        if (!attached) {
            windowManager.addView(maskView, layoutParams);
            attached = true;
        }
    }

    /**
     * 隐藏屏幕的半透明浮层
     */
    public void hide() {
        if (attached) {
            windowManager.removeViewImmediate(maskView);
            attached = false;
        }
    }
}
