/*
 * Wraps a clock-in log. The log holds a flag for today's clock-in, an int clockinday count, an
 * isshow flag and a list of per-day items, each with an int state, a day string and a keynum int.
 * Both nested levels are non-static inner classes, so an item exists only inside a SignInList,
 * which exists only inside a SignInListBean.
 */
package com.fenmezo.gushi.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

public class SignInListBean implements Serializable {

    /**
     * Null until set, so callers check it before reaching the inner list.
     */
    private SignInList clockinlog_list;

    public SignInList getClockinlog_list() {
        return clockinlog_list;
    }

    public void setClockinlog_list(SignInList clockinlog_list) {
        this.clockinlog_list = clockinlog_list;
    }

    /**
     * Creating one with new needs an enclosing SignInListBean, as in bean.new SignInList().
     */
    public class SignInList implements Serializable {

        private boolean clockin_today;
        private int clockinday;
        /**
         * Its getter is isIsshow(), because the is prefix is added on top of the field name
         * isshow.
         */
        private boolean isshow;
        private ArrayList<SignInItem> list;

        /**
         * Needs an enclosing SignInList, as in log.new SignInItem().
         */
        public class SignInItem implements Serializable {

            private int state;
            /**
             * The day is kept as text; no date parsing or ordering happens here.
             */
            private String day;
            private int keynum;

            public String getDay() {
                return day;
            }

            public int getKeynum() {
                return keynum;
            }

            public int getState() {
                return state;
            }

            public void setDay(String day) {
                this.day = day;
            }

            public void setKeynum(int keynum) {
                this.keynum = keynum;
            }

            public void setState(int state) {
                this.state = state;
            }
        }

        public int getClockinday() {
            return clockinday;
        }

        public ArrayList<SignInItem> getList() {
            return list;
        }

        public boolean isClockin_today() {
            return clockin_today;
        }

        public boolean isIsshow() {
            return isshow;
        }

        public void setClockin_today(boolean clockin_today) {
            this.clockin_today = clockin_today;
        }

        public void setClockinday(int clockinday) {
            this.clockinday = clockinday;
        }

        public void setIsshow(boolean isshow) {
            this.isshow = isshow;
        }

        public void setList(ArrayList<SignInItem> list) {
            this.list = list;
        }
    }
}
