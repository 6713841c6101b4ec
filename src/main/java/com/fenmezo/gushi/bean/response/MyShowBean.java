/*
 * Lists show items through public fields that callers read and write directly, without accessors.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class MyShowBean implements Serializable {
    /**
     * Public and null until assigned.
     */
    public ArrayList<MyShowBeanItem> list;

    public static class MyShowBeanItem implements Serializable {
        public String cover;
        public int id;
        public String url;
        public String name;
        public int poetryId;
        //是否被选中
        public boolean isSelected;
    }
}
