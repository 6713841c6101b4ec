/*
 * Serializable holder for a search row: an itemType flag, a SearchTypeItem.SearchItem, a
 * SearchTypeItem and an int LandType, each set and read through plain accessors.
 */
package com.fenmezo.gushi.bean.inner;

import com.fenmezo.gushi.bean.response.SearchInfoBean;

import java.io.Serializable;

public class SearchItemShowBean implements Serializable{
    /**
     * Two item-type values, 0 and 1, that callers can compare against itemType.
     */
    public static int TYPE_ITEM_NORMAL = 0;
    public static int TYPE_ITEM_TITLE = 1;

    private int LandType;
    /**
     * Initialised from TYPE_ITEM_NORMAL when the object is built, so a new row reads as 0 until
     * setItemType is called. Nothing ties this flag to which bean fields are filled.
     */
    private int itemType = TYPE_ITEM_NORMAL;
    private SearchInfoBean.SearchTypeItem.SearchItem itemBean;
    private SearchInfoBean.SearchTypeItem itemTypeBean;

    public SearchInfoBean.SearchTypeItem.SearchItem getItemBean() {
        return itemBean;
    }

    public int getItemType() {
        return itemType;
    }

    public SearchInfoBean.SearchTypeItem getItemTypeBean() {
        return itemTypeBean;
    }

    public int getLandType() {
        return LandType;
    }

    public void setItemBean(SearchInfoBean.SearchTypeItem.SearchItem itemBean) {
        this.itemBean = itemBean;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setItemTypeBean(SearchInfoBean.SearchTypeItem itemTypeBean) {
        this.itemTypeBean = itemTypeBean;
    }

    public void setLandType(int landType) {
        LandType = landType;
    }
}
