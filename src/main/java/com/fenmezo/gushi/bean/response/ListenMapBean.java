/*
 * Serializable holder for one ListenMapAuthorInfo, which has two url strings, and an ArrayList of
 * ListenMapItemBean entries. Each entry carries an int poetryId, a name, and int lock, cateId and
 * type values. Both nested types are inner classes, so their instances are tied to an enclosing
 * ListenMapBean.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class ListenMapBean implements Serializable{

    private ListenMapAuthorInfo author;
    private ArrayList<ListenMapItemBean> poetry_list;

    public ListenMapAuthorInfo getAuthor() {
        return author;
    }

    /**
     * Returns the stored list itself, so callers read and change the same ArrayList.
     */
    public ArrayList<ListenMapItemBean> getPoetry_list() {
        return poetry_list;
    }

    public void setAuthor(ListenMapAuthorInfo author) {
        this.author = author;
    }

    public void setPoetry_list(ArrayList<ListenMapItemBean> poetry_list) {
        this.poetry_list = poetry_list;
    }

    /**
     * Being non-static, an instance keeps a hidden reference to its ListenMapBean. Java
     * serialization of it therefore writes that outer object too, which works because
     * ListenMapBean is Serializable.
     */
    public class ListenMapAuthorInfo implements Serializable {

        private String person_url;
        private String name_url;

        public String getName_url() {
            return name_url;
        }

        public String getPerson_url() {
            return person_url;
        }

        public void setName_url(String name_url) {
            this.name_url = name_url;
        }

        public void setPerson_url(String person_url) {
            this.person_url = person_url;
        }
    }

    /**
     * Also an inner class, created as outer.new ListenMapItemBean(); its int fields are 0 until
     * set.
     */
    public class ListenMapItemBean implements  Serializable{

        private int poetryId;
        private String name;
        private int lock;
        private int cateId;
        private int type;

        public int getCateId() {
            return cateId;
        }

        public int getLock() {
            return lock;
        }

        public String getName() {
            return name;
        }

        public int getPoetryId() {
            return poetryId;
        }

        public int getType() {
            return type;
        }

        public void setCateId(int cateId) {
            this.cateId = cateId;
        }

        public void setLock(int lock) {
            this.lock = lock;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPoetryId(int poetryId) {
            this.poetryId = poetryId;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
