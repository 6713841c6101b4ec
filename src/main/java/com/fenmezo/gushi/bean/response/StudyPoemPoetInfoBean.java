/*
 * Same shape as StudyPoemExpandInfoBean, but the detail is keyed by poetId instead of poetryId. It
 * carries a state int, a video link and a cover link, stored and returned unchanged. The detail is
 * a non-static inner class, so it lives inside its outer bean.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;

public class StudyPoemPoetInfoBean implements Serializable {

    /**
     * Null until setInfo is called.
     */
    private StudyPoemPoetDetail info;

    /**
     * Creating one needs an enclosing bean, as in bean.new StudyPoemPoetDetail().
     */
    public class StudyPoemPoetDetail {
        private int poetId;
        private int state;//扫码及下载状态
        private String videourl;
        private String cover;

        public String getCover() {
            return cover;
        }

        public int getPoetId() {
            return poetId;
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

        public void setPoetId(int poetId) {
            this.poetId = poetId;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }
    }

    public StudyPoemPoetDetail getInfo() {
        return info;
    }

    public void setInfo(StudyPoemPoetDetail info) {
        this.info = info;
    }
}
