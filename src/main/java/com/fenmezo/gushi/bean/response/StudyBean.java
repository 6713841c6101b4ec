/*
 * Describes one poem's study data. StudyBean wraps a PoetryInfoBean holding audio and video
 * sub-beans (url and cover each), a schedule int, links, a recording flag, a lock int, a poem id
 * and a star count. The PoetryInfoBean can be built empty through its public constructor. It can
 * also be built from an Android Parcel, which fills only the six simple fields.
 */
package com.fenmezo.gushi.bean.response;

import android.os.Parcel;

import java.io.Serializable;

public class StudyBean implements Serializable {

    /**
     * Null until setPoetry_info is called.
     */
    private PoetryInfoBean poetry_info;

    public PoetryInfoBean getPoetry_info() {
        return poetry_info;
    }

    public void setPoetry_info(PoetryInfoBean poetry_info) {
        this.poetry_info = poetry_info;
    }

    /**
     * Static nested class, so it can be created without a StudyBean.
     */
    public static class PoetryInfoBean implements Serializable {

        private AudioBean audio;

        private VideoBean video;
        private int schedule;
        private String reportUrl;
        /**
         * Its accessors are isIsRecording() and setIsRecording(), unlike MapBean's
         * isRecording()/setRecording pair for a field with the same name.
         */
        private boolean isRecording;
        private int lock;
        private int poetryId;
        private String recordingUrl;
        private int star;

        public AudioBean getAudio() {
            return audio;
        }

        public int getLock() {
            return lock;
        }

        public int getPoetryId() {
            return poetryId;
        }

        public String getRecordingUrl() {
            return recordingUrl;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public int getSchedule() {
            return schedule;
        }

        public int getStar() {
            return star;
        }

        public VideoBean getVideo() {
            return video;
        }

        public boolean isIsRecording() {
            return isRecording;
        }

        public void setAudio(AudioBean audio) {
            this.audio = audio;
        }

        public void setIsRecording(boolean isRecording) {
            this.isRecording = isRecording;
        }

        public void setLock(int lock) {
            this.lock = lock;
        }

        public void setPoetryId(int poetryId) {
            this.poetryId = poetryId;
        }

        public void setRecordingUrl(String recordingUrl) {
            this.recordingUrl = recordingUrl;
        }

        public void setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
        }

        public void setSchedule(int schedule) {
            this.schedule = schedule;
        }

        public void setStar(int star) {
            this.star = star;
        }

        public void setVideo(VideoBean video) {
            this.video = video;
        }

        /**
         * AudioBean and VideoBean have identical fields but are separate types, so one cannot be
         * passed where the other is expected.
         */
        public static class AudioBean implements Serializable {
            private String url;
            private String cover;

            public String getCover() {
                return cover;
            }

            public String getUrl() {
                return url;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        public static class VideoBean implements Serializable {
            private String url;
            private String cover;

            public String getCover() {
                return cover;
            }

            public String getUrl() {
                return url;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * A Parcel is read in order, so each read consumes the next value. This sequence of a
         * byte, three ints, a string and an int must match exactly how the data was written;
         * reordering any line shifts every later value. audio, video and reportUrl are not read
         * here, so they stay null.
         */
        protected PoetryInfoBean(Parcel in) {
            // Any nonzero byte gives true: a stored 1 becomes true and 0 becomes false.
            isRecording = in.readByte() != 0;
            lock = in.readInt();
            poetryId = in.readInt();
            recordingUrl = in.readString();
            schedule = in.readInt();
            star = in.readInt();
        }

        /**
         * Declaring the Parcel constructor removes Java's implicit no-arg constructor, so this one
         * is what still allows new PoetryInfoBean().
         */
        public PoetryInfoBean() {

        }

    }

}
