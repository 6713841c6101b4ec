/*
 * Abstract RelativeLayout base for map item views that requires each subclass to provide
 * stopAnimations, so callers can halt any item's running animations through the base type.
 */
package com.fenmezo.gushi.ui.view.mapItem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseMapItemView extends RelativeLayout {

    public BaseMapItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMapItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 停止个体动画
    public abstract void stopAnimations();
}
