/*
 * View contract that receives the list of listen cards to show, plus the BaseView errors.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.inner.VListenCardItemBean;

import java.util.ArrayList;

public interface ListenCardView extends BaseView {
    void showListenCards(ArrayList<VListenCardItemBean> cards);
}
