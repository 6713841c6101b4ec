/*
 * View contract that receives a LittlePoetInfoBean to display, plus the BaseView errors.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.LittlePoetInfoBean;

public interface LittlePoetView extends BaseView {
    void showLittlePoet(LittlePoetInfoBean littlePoet);
}
