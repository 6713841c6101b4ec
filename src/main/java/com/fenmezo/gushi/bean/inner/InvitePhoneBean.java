/*
 * Holds up to three InviteInfobean.InvitePhone references in left, mid and right slots. Each slot
 * is set and read on its own and stays null until set, and nothing checks that the slots differ.
 */
package com.fenmezo.gushi.bean.inner;

import com.fenmezo.gushi.bean.response.InviteInfobean;

public class InvitePhoneBean {

    /**
     * InvitePhone is a non-static inner class of InviteInfobean, so every value stored here was
     * created through some InviteInfobean instance.
     */
    private InviteInfobean.InvitePhone leftPhone;
    private InviteInfobean.InvitePhone midPhone;
    private InviteInfobean.InvitePhone rightPhone;

    public InviteInfobean.InvitePhone getLeftPhone() {
        return leftPhone;
    }

    public InviteInfobean.InvitePhone getMidPhone() {
        return midPhone;
    }

    public InviteInfobean.InvitePhone getRightPhone() {
        return rightPhone;
    }

    public void setLeftPhone(InviteInfobean.InvitePhone leftPhone) {
        this.leftPhone = leftPhone;
    }

    public void setMidPhone(InviteInfobean.InvitePhone midPhone) {
        this.midPhone = midPhone;
    }

    public void setRightPhone(InviteInfobean.InvitePhone rightPhone) {
        this.rightPhone = rightPhone;
    }
}
