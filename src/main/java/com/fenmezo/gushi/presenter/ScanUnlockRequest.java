/*
 * Posts a poem id and an unlock type to poetry/scanunlock and hands the result to ScanUnlockView;
 * failures go to onRequestFailed.
 */
package com.fenmezo.gushi.presenter;

import com.fenmezo.gushi.bean.response.ScanunlockBean;
import com.fenmezo.gushi.ui.iview.ScanUnlockView;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

public class ScanUnlockRequest {

    private ScanUnlockView view;

    public ScanUnlockRequest(ScanUnlockView view) {
        this.view = view;
    }

    /**
     * type is final so the callback can pass it to showScanUnlock with the response, and the view
     * gets back the same type it asked for.
     */
    public void scanUnlock(final int id, final int type) {
        RequestParams params = new RequestParams();
        params.put("poetryId", id);
        params.put("type", type);
        ApiClient.post("poetry/scanunlock", "poetry/scanunlock", params,
                new JsonCallback<ScanunlockBean>(ScanunlockBean.class) {
                    @Override
                    public void onError(int errorCode, String errMsg) {
                        view.onRequestFailed(errorCode, errMsg);
                    }

                    @Override
                    public void onSuccess(ScanunlockBean response) {
                        view.showScanUnlock(response, type);
                    }
                });
    }
}
