/*
 * Receives either a loaded DetailInfo or an error code and message, so implementers must handle
 * both outcomes.
 */
package com.fenmezo.businesscommon.callback;

import com.fenmezo.businesscommon.model.DetailInfo;

public interface DetailCallback {
    /**
     * 详情加载成功
     *
     * @param info
     */
    void onDetailLoaded(DetailInfo info);

    /**
     * 请求失败
     */
    void onError(int code, String msg);
}
