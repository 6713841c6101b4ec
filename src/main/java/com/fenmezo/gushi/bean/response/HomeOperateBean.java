/*
 * Public-field holder for a list of items, each with pic and website strings, an int type and an
 * untyped fastjson JSONObject info; two int constants, 1 and 2, are declared alongside.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

import com.alibaba.fastjson.JSONObject;

public class HomeOperateBean implements Serializable{
    public static final int TYPE_OUT_LINK = 1;
    public static final int TYPE_INNER_LINK = 2;

    public ArrayList<HomeOperateItemBean> list;

    public static class HomeOperateItemBean implements Serializable{
        public String pic;
        public String website;
        public int type;
        public JSONObject info;
    }
}
