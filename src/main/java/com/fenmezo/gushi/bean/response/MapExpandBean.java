/*
 * Wraps a list of expand items, each with a name, a poem id and an int state, plus a usernotKey
 * int beside the list. Only the outer class declares Serializable. Values go in and out unchanged
 * through the accessors, and unset fields keep Java defaults.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class MapExpandBean implements Serializable {

    /**
     * Null until setList is called; getList returns this same list.
     */
    private ArrayList<MapExpandItemBean> list;
    private int usernotKey;

    public static class MapExpandItemBean {
        private String name;
        private int poetryId;
        /**
         * Raw int state; this class gives no meaning to any value.
         */
        private int state;

        public String getName() {
            return name;
        }

        public int getPoetryId() {
            return poetryId;
        }

        public int getState() {
            return state;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPoetryId(int poetryId) {
            this.poetryId = poetryId;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    public ArrayList<MapExpandItemBean> getList() {
        return list;
    }

    public int getUsernotKey() {
        return usernotKey;
    }

    public void setList(ArrayList<MapExpandItemBean> list) {
        this.list = list;
    }

    public void setUsernotKey(int usernotKey) {
        this.usernotKey = usernotKey;
    }
}
