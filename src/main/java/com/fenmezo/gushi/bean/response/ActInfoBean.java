/*
 * Serializable holder for a title, a list of rule strings and three boolean flags, read and
 * written through plain accessors that do no checks.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class ActInfoBean  implements Serializable {

    private String title;
    private ArrayList<String> rule;
    /**
     * The boolean getters put the is prefix on the raw field names, which gives isIsdraw and
     * isIsadv.
     */
    private boolean isdraw;
    private boolean isadv;
    private boolean flag;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this bean.
     */
    public ArrayList<String> getRule() {
        return rule;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isIsadv() {
        return isadv;
    }

    public boolean isIsdraw() {
        return isdraw;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setIsadv(boolean isadv) {
        this.isadv = isadv;
    }

    public void setIsdraw(boolean isdraw) {
        this.isdraw = isdraw;
    }

    public void setRule(ArrayList<String> rule) {
        this.rule = rule;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
