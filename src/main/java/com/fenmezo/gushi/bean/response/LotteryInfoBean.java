/*
 * Carries a redeem string, a boolean flag and a list of rule lines, each stored and returned
 * unchanged through its getter and setter.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class LotteryInfoBean implements Serializable{
    private String redeem;
    private boolean flag;
    /**
     * Null until setRule is called; getRule returns the stored list itself, not a copy.
     */
    private ArrayList<String> rule;

    public String getRedeem() {
        return redeem;
    }

    public ArrayList<String> getRule() {
        return rule;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setRedeem(String redeem) {
        this.redeem = redeem;
    }

    public void setRule(ArrayList<String> rule) {
        this.rule = rule;
    }
}
