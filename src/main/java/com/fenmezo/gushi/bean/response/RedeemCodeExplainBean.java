/*
 * Carries a title and a list of rule lines, both passed through unchanged by the getters and
 * setters.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 兑换码说明实体类
 */

public class RedeemCodeExplainBean implements Serializable{
    private String title;
    /**
     * Null until setRule is called; the getter returns the same list object.
     */
    private ArrayList<String> rule;

    public ArrayList<String> getRule() {
        return rule;
    }

    public String getTitle() {
        return title;
    }

    public void setRule(ArrayList<String> rule) {
        this.rule = rule;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
