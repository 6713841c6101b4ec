package com.fenmezo.businesscommon.callback;

/**
 * Payment result from the platform SDK: exactly one of success, failure or cancel.
 */
public interface CallBack {

    void paySuccee(String orderId, String order);

    void payFail(String msg);

    void cancelPay();
}
