/*
 * Holds a list of poet entries, each with image links, an id, a name and nickname, a link, and a
 * like flag with a like count. The outer bean only wraps that list. Each entry stores whatever its
 * setters receive, with no checks, and returns it unchanged. Fields never set keep Java defaults:
 * null for strings, 0 for ints and false for the flag.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class LittlePoetInfoBean implements Serializable {

    /**
     * Stays null until setList is called; getList returns this same list object, so changes made
     * through it show up here.
     */
    private ArrayList<LittlePoetItemBean> list;

    /**
     * Non-static inner class, so creating one with new outside this class needs an enclosing
     * LittlePoetInfoBean, as in outer.new LittlePoetItemBean().
     */
    public class LittlePoetItemBean implements Serializable {
        private String cover;
        private String headPic;
        private int id;
        /**
         * The accessors for this field are isLike() and setLike(boolean), not names built from the
         * full field name.
         */
        private boolean isLike;
        private int likeNum;
        private String name;
        private String nickName;
        private String url;

        public String getCover() {
            return cover;
        }

        public String getHeadPic() {
            return headPic;
        }

        public int getId() {
            return id;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public String getName() {
            return name;
        }

        public String getNickName() {
            return nickName;
        }

        public String getUrl() {
            return url;
        }

        public boolean isLike() {
            return isLike;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setHeadPic(String headPic) {
            this.headPic = headPic;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLike(boolean like) {
            isLike = like;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public ArrayList<LittlePoetItemBean> getList() {
        return list;
    }

    public void setList(ArrayList<LittlePoetItemBean> list) {
        this.list = list;
    }
}
