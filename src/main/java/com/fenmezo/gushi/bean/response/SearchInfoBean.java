/*
 * Groups search results by category in three levels. SearchInfoBean holds a list of
 * SearchTypeItem. Each SearchTypeItem has a name, an int type and its own list of SearchItem. Each
 * SearchItem has an author, a dynasty, a name, ids and a boolean state. Both nested classes are
 * non-static inner classes, so building the tree by hand has to go from the outside in.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchInfoBean implements Serializable {

    private ArrayList<SearchTypeItem> list;

    /**
     * Non-static inner class; creating one needs an existing SearchInfoBean, as in info.new
     * SearchTypeItem().
     */
    public class SearchTypeItem implements Serializable {
        /**
         * Inside SearchTypeItem, the name list refers to this field, which shadows the outer
         * bean's list field of the same name.
         */
        private ArrayList<SearchItem> list;
        private String name;
        /**
         * Raw int; no meaning for its values is fixed in this class.
         */
        private int type;

        /**
         * Needs an enclosing SearchTypeItem, as in typeItem.new SearchItem(), which in turn needs
         * a SearchInfoBean.
         */
        public class SearchItem implements Serializable {
            private String author;
            //分类ID
            private int cateId;
            //时代
            private String dynasty;
            //诗词名
            private String name;
            //诗词id
            private int poetryId;
            //是否开封
            private boolean state;

            public String getAuthor() {
                return author;
            }

            public int getCateId() {
                return cateId;
            }

            public String getDynasty() {
                return dynasty;
            }

            public String getName() {
                return name;
            }

            public int getPoetryId() {
                return poetryId;
            }

            /**
             * The boolean state field is read through isState() rather than getState().
             */
            public boolean isState() {
                return state;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public void setCateId(int cateId) {
                this.cateId = cateId;
            }

            public void setDynasty(String dynasty) {
                this.dynasty = dynasty;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPoetryId(int poetryId) {
                this.poetryId = poetryId;
            }

            public void setState(boolean state) {
                this.state = state;
            }
        }

        public ArrayList<SearchItem> getList() {
            return list;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public void setList(ArrayList<SearchItem> list) {
            this.list = list;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public ArrayList<SearchTypeItem> getList() {
        return list;
    }

    public void setList(ArrayList<SearchTypeItem> list) {
        this.list = list;
    }
}
