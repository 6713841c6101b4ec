/*
 * Callback that receives the tapped row view, its item and its bind position.
 */
package com.fenmezo.gushi.adapter.base;

import android.view.View;

/**
 * desciption:item 点击事件接口
 */

public interface ItemClickListener<E> {
    void onItemClick(View view,E data, int position);
}
