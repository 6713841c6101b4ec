/*
 * Receives a ScanunlockBean along with a poetryId.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.ScanunlockBean;

public interface ScanUnlockView extends BaseView {
    void showScanUnlock(ScanunlockBean scanunlock, int poetryId);
}
