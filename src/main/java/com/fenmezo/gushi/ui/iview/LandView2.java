/*
 * View contract that receives one LandBean to display, plus the BaseView errors.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.LandBean;

public interface LandView2 extends BaseView {
    void showLand(LandBean land);
}
