/*
 * Serializable wrapper around one HomeInfo object, which carries four count values, a url string
 * and a notice list of NewsInfoBean titles. Every nested class also implements Serializable, and
 * the fields are Strings or an ArrayList, so the whole tree can go through Java serialization.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeInfoBean implements Serializable{

    /**
     * Holds one HomeInfo object; getList and setList read and replace it.
     */
    private HomeInfo list;

    public HomeInfo getList() {
        return list;
    }

    public void setList(HomeInfo list) {
        this.list = list;
    }


    public static class HomeInfo implements Serializable{
        /**
         * The counts are kept as Strings, so callers that need numbers must parse them and handle
         * null or non-numeric text themselves.
         */
        private String total_count ;
        private String poet_count;
        private String poetry_count;
        private String poetryext_count;
        private String xiaoshixian_url;
        private ArrayList<NewsInfoBean> notice;

        /**
         * Returns the stored list itself; it is null until setNotice is called.
         */
        public ArrayList<NewsInfoBean> getNotice() {
            return notice;
        }

        public String getPoet_count() {
            return poet_count;
        }

        public String getPoetry_count() {
            return poetry_count;
        }

        public String getPoetryext_count() {
            return poetryext_count;
        }

        public String getTotal_count() {
            return total_count;
        }

        public String getXiaoshixian_url() {
            return xiaoshixian_url;
        }

        public void setNotice(ArrayList<NewsInfoBean> notice) {
            this.notice = notice;
        }

        public void setPoet_count(String poet_count) {
            this.poet_count = poet_count;
        }

        public void setPoetry_count(String poetry_count) {
            this.poetry_count = poetry_count;
        }

        public void setPoetryext_count(String poetryext_count) {
            this.poetryext_count = poetryext_count;
        }

        public void setTotal_count(String total_count) {
            this.total_count = total_count;
        }

        public void setXiaoshixian_url(String xiaoshixian_url) {
            this.xiaoshixian_url = xiaoshixian_url;
        }

        public static class NewsInfoBean implements Serializable{
            private String title;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

    }
}
