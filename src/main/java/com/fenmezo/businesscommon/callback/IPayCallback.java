package com.fenmezo.businesscommon.callback;

/**
 * Payment result from the platform SDK: onSuccess when paid, onSelected with the error when it
 * failed, onComplete when it was cancelled.
 */
public interface IPayCallback {

    void onComplete();

    void onSelected(String errMsg);

    void onSuccess(String orderId, String amount);
}
