/*
 * Receives MyShowBean data, or a separate call that shows an empty state.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.MyShowBean;

public interface MyShowView extends BaseView {

    void showMyShow(MyShowBean myShowBean);
    void showEmptyShow();
}
