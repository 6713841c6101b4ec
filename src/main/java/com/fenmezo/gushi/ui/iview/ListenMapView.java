/*
 * Receives the author info and the list of listen map items together in one call.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.ListenMapBean;

import java.util.ArrayList;

public interface ListenMapView extends BaseView {
    void showListenMap(ListenMapBean.ListenMapAuthorInfo author, ArrayList<ListenMapBean.ListenMapItemBean> map);
}
