/*
 * Holder for an invite code, three int counters, a rule string and a list of InvitePhone entries,
 * each wrapping one mobile string. All accessors store and return values unchanged.
 */
package com.fenmezo.gushi.bean.response;

import java.util.ArrayList;

public class InviteInfobean {

    private String inviteCode;
    /**
     * The int counters default to 0 until their setters run.
     */
    private int inviteCount;
    private int inviteKey;
    private int usedKey;
    private String rule;
    private ArrayList<InvitePhone> list;

    public String getInviteCode() {
        return inviteCode;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public int getInviteKey() {
        return inviteKey;
    }

    public ArrayList<InvitePhone> getList() {
        return list;
    }

    public String getRule() {
        return rule;
    }

    public int getUsedKey() {
        return usedKey;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }

    public void setInviteKey(int inviteKey) {
        this.inviteKey = inviteKey;
    }

    public void setList(ArrayList<InvitePhone> list) {
        this.list = list;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setUsedKey(int usedKey) {
        this.usedKey = usedKey;
    }

    /**
     * Non-static inner class: each InvitePhone keeps a reference to an enclosing InviteInfobean
     * and must be created through one, as in outer.new InvitePhone().
     */
    public class InvitePhone{

        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
