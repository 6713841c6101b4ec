/*
 * Groups three ListenItemInfo references as public left, mid and right fields; each is null until
 * assigned, and none is checked.
 */
package com.fenmezo.gushi.bean.inner;

import com.fenmezo.gushi.bean.response.ListenListBean;

import java.io.Serializable;

public class VListenCardItemBean implements Serializable{

    public ListenListBean.ListenItemInfo leftCardInfo;
    public ListenListBean.ListenItemInfo midCardInfo;
    public ListenListBean.ListenItemInfo rightCardInfo;
}
