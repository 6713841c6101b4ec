/*
 * Serializable wrapper around an ArrayList of ListenItemInfo entries, each holding an int cateId,
 * a name and a url with plain accessors.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class ListenListBean implements Serializable {

    private ArrayList<ListenItemInfo> list;

    /**
     * Returns the stored list itself, or null until setList runs.
     */
    public ArrayList<ListenItemInfo> getList() {
        return list;
    }

    public void setList(ArrayList<ListenItemInfo> list) {
        this.list = list;
    }

    /**
     * Static nested, so items exist without any ListenListBean; cateId is 0 until set.
     */
    public static class ListenItemInfo{
        private int cateId;
        private String name ;
        private String url;

        public int getCateId() {
            return cateId;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setCateId(int cateId) {
            this.cateId = cateId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
