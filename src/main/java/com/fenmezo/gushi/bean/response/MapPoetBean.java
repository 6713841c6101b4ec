/*
 * Same shape as MapExpandBean, but each entry is keyed by poetId instead of poetryId. The outer
 * class and the item class both implement Serializable. The list and the usernotKey int are stored
 * and returned unchanged.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class MapPoetBean implements Serializable {

    private ArrayList<MapPoetItemBean> list;
    private int usernotKey;

    /**
     * Static nested class, so items can be built without a MapPoetBean instance.
     */
    public static class MapPoetItemBean implements Serializable {
        private int poetId;
        //扫码状态
        private int state;
        private String name;

        public String getName() {
            return name;
        }

        public int getPoetId() {
            return poetId;
        }

        public int getState() {
            return state;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPoetId(int poetId) {
            this.poetId = poetId;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    public ArrayList<MapPoetItemBean> getList() {
        return list;
    }

    public int getUsernotKey() {
        return usernotKey;
    }

    /**
     * Keeps the caller's list by reference; later changes to that list are visible through
     * getList.
     */
    public void setList(ArrayList<MapPoetItemBean> list) {
        this.list = list;
    }

    public void setUsernotKey(int usernotKey) {
        this.usernotKey = usernotKey;
    }
}
