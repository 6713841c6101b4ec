/*
 * Describes a map of poems: poetry_list holds one PoetryListBean per poem, and each of those can
 * point to an ObjectiveBean with keyword, star-note and note text. usernotKey sits beside the list
 * as a plain int. None of these classes checks its values, so an absent list or objective stays
 * null and absent numbers read as 0. Callers must handle both cases before reading.
 */
package com.fenmezo.gushi.bean.response;

import java.util.List;

public class MapBean {


    /**
     * The underscore in the field name carries over to the accessors, which are getPoetry_list and
     * setPoetry_list.
     */
    private List<PoetryListBean> poetry_list;
    /**
     * Plain int; nothing here limits its range or ties it to the size of poetry_list.
     */
    private int usernotKey;

    public List<PoetryListBean> getPoetry_list() {
        return poetry_list;
    }

    public int getUsernotKey() {
        return usernotKey;
    }

    public void setPoetry_list(List<PoetryListBean> poetry_list) {
        this.poetry_list = poetry_list;
    }

    public void setUsernotKey(int usernotKey) {
        this.usernotKey = usernotKey;
    }

    /**
     * Static nested class, so an instance can be made without any MapBean, as in new
     * MapBean.PoetryListBean().
     */
    public static class PoetryListBean {
        /**
         * 诗词名
         */
        private String name;
        /**
         * 卡片链接
         */
        private String cardUrl;
        /**
         * 报告链接
         */
        private String reportUrl;
        /**
         * 是否录制
         */
        private boolean isRecording;
        /**
         * 是否拍照
         */
        private boolean isPhoto;
        /**
         * 分类ID
         */
        private int cateId;
        /**
         * 诗词月份ID
         */
        private int gradeId;
        /**
         * 锁屏状态
         */
        private int lock;
        /**
         * 星数
         */
        private int star;
        /**
         * 学习目标
         */
        private ObjectiveBean objective;
        /**
         * 诗词ID
         */
        private int poetryId;
        /**
         * 冷却倒计时（秒），锁状态3时显示
         */
        private long powerTime;

        public String getCardUrl() {
            return cardUrl;
        }

        public int getCateId() {
            return cateId;
        }

        public int getGradeId() {
            return gradeId;
        }

        /**
         * Returns the raw int as stored; no mapping to named states happens in this class.
         */
        public int getLock() {
            return lock;
        }

        public String getName() {
            return name;
        }

        public ObjectiveBean getObjective() {
            return objective;
        }

        public int getPoetryId() {
            return poetryId;
        }

        /**
         * Returned as a long exactly as set; any countdown arithmetic happens in the caller.
         */
        public long getPowerTime() {
            return powerTime;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public int getStar() {
            return star;
        }

        /**
         * The boolean fields isPhoto and isRecording use isPhoto()/setPhoto and
         * isRecording()/setRecording as their accessor pairs.
         */
        public boolean isPhoto() {
            return isPhoto;
        }

        public boolean isRecording() {
            return isRecording;
        }

        public void setCardUrl(String cardUrl) {
            this.cardUrl = cardUrl;
        }

        public void setCateId(int cateId) {
            this.cateId = cateId;
        }

        public void setGradeId(int gradeId) {
            this.gradeId = gradeId;
        }

        public void setLock(int lock) {
            this.lock = lock;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setObjective(ObjectiveBean objective) {
            this.objective = objective;
        }

        /**
         * Writes the isPhoto field without this because the parameter has the different name
         * photo.
         */
        public void setPhoto(boolean photo) {
            isPhoto = photo;
        }

        public void setPoetryId(int poetryId) {
            this.poetryId = poetryId;
        }

        public void setRecording(boolean recording) {
            isRecording = recording;
        }

        public void setPowerTime(long powerTime) {
            this.powerTime = powerTime;
        }

        public void setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
        }

        /**
         * Stores the star count as given; no upper or lower bound is enforced here.
         */
        public void setStar(int star) {
            this.star = star;
        }
    }

    /**
     * Has the same three string fields as ScanunlockBean.Objective but is a separate type. Moving
     * data between the two means copying it field by field.
     */
    public static class ObjectiveBean {

        private String keywords;
        private String starnote;
        private String note;

        public String getKeywords() {
            return keywords;
        }

        public String getNote() {
            return note;
        }

        public String getStarnote() {
            return starnote;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setStarnote(String starnote) {
            this.starnote = starnote;
        }
    }
}
