/*
 * Holds a poem name and an Objective with keyword, star-note and note text. Each value goes in and
 * comes out unchanged.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;

public class ScanunlockBean implements Serializable {


    private String name;
    /**
     * Null until setObjective is called, so callers check it before reading its strings.
     */
    private Objective objective;

    /**
     * Static nested class with the same fields as MapBean.ObjectiveBean. The two types are
     * separate, so values must be copied field by field.
     */
    public static  class Objective{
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

    public String getName() {
        return name;
    }

    public Objective getObjective() {
        return objective;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjective(Objective objective) {
        this.objective = objective;
    }
}
