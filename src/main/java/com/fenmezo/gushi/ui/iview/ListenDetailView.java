/*
 * Receives one poetry entry together with an int index to display.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.ListenDetailBean;

public interface ListenDetailView extends BaseView {
    void showListenDetail(ListenDetailBean.PoetryInfo poetry, int index);
}
