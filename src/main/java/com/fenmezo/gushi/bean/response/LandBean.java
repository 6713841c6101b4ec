/*
 * Wraps a list of LandListBean entries, each with a name, an int cateId and a selection flag that
 * callers can change.
 */
package com.fenmezo.gushi.bean.response;

import java.util.List;

public class LandBean {

    private List<LandListBean> list;

    public List<LandListBean> getList() {
        return list;
    }

    public void setList(List<LandListBean> list) {
        this.list = list;
    }

    /**
     * Static nested, so entries can be built without a LandBean instance.
     */
    public static class LandListBean {
        private String name;
        private int cateId;
        private boolean isSelect;

        public int getCateId() {
            return cateId;
        }

        public String getName() {
            return name;
        }

        /**
         * The getter and setter drop the is prefix, so bean tools see this as a property named
         * select.
         */
        public boolean isSelect() {
            return isSelect;
        }

        public void setCateId(int cateId) {
            this.cateId = cateId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }
}
