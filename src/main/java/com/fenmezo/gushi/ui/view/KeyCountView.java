/*
 * Horizontal row holding a key icon and a white, bold, shadowed count label, each sized through
 * ScreenUtil.scaleForScreen. Everything is built in code, and only a Context constructor exists,
 * so the view cannot be inflated from XML.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;

/**
 * 地图右上角的钥匙数量：钥匙图标加上用户剩余的钥匙数
 */
public class KeyCountView extends LinearLayout {

    private TextView countText;

    public KeyCountView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int iconSize = (int) ScreenUtil.scaleForScreen(60);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageResource(R.mipmap.icon_unlock_key);
        addView(icon, new LayoutParams(iconSize, iconSize));

        countText = new TextView(context);
        countText.setTextColor(Color.WHITE);
        // The scaled value is applied as raw pixels, with no sp conversion on top.
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.scaleForScreen(32));
        countText.getPaint().setFakeBoldText(true);
        countText.setShadowLayer(2, 1, 1, Color.BLACK);
        addView(countText);
        // Shows x0 until a real count is set.
        setKeyCount(0);
    }

    public void setKeyCount(int count) {
        // Example: a count of 3 displays x3.
        countText.setText("x" + count);
    }
}
