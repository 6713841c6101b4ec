/*
 * Holds a boolean flag and a list of rule lines. This is the same pair of fields LotteryInfoBean
 * has, but this class does not implement Serializable.
 */
package com.fenmezo.gushi.bean.response;

import java.util.ArrayList;

public class RegruleInfoBean {
    private boolean flag;
    /**
     * Stays null until set; it is returned by reference.
     */
    private ArrayList<String> rule;

    public ArrayList<String> getRule() {
        return rule;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setRule(ArrayList<String> rule) {
        this.rule = rule;
    }
}
