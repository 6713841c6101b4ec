/*
 * Getter/setter holder for a draw result. When used as a callback class, ApiClient.convert fills
 * it from the keys msg, ranking and redeem. A missing ranking stays 0, which is outside the noted
 * prize range.
 */
package com.fenmezo.gushi.bean.response;

/**
 * 抽奖结果
 */
public class DoLotteryBean {
    private String msg;//结果文字
    private int ranking;//奖项 1-6
    private String redeem;//兑换码

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getRedeem() {
        return redeem;
    }

    public void setRedeem(String redeem) {
        this.redeem = redeem;
    }
}
