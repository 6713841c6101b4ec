/*
 * Wraps one expand-content detail: a cover link, a poem id, an int state and a video link. The
 * detail is a non-static inner class, so it exists only inside a StudyPoemExpandInfoBean. Every
 * value passes through its accessors unchanged.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;

public class StudyPoemExpandInfoBean implements Serializable{

    /**
     * Null until setInfo is called.
     */
    private StudyPoemExpandDetail info;

    /**
     * Creating one with new needs an enclosing bean, as in bean.new StudyPoemExpandDetail().
     */
    public class StudyPoemExpandDetail{
       private String cover;
       private int poetryId;
       private int state;//扫码及下载状态
       /**
        * The video link is kept as given; no format check happens here.
        */
       private String videourl;

        public String getCover() {
            return cover;
        }

        public int getPoetryId() {
            return poetryId;
        }

        public int getState() {
            return state;
        }

        public String getVideourl() {
            return videourl;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setPoetryId(int poetryId) {
            this.poetryId = poetryId;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }
    }
    public StudyPoemExpandDetail getInfo() {
        return info;
    }

    public void setInfo(StudyPoemExpandDetail info) {
        this.info = info;
    }
}
