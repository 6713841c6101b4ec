/*
 * Receives an UpgradeBean to show, plus the BaseView errors.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.UpgradeBean;

public interface UpgradeView extends BaseView {
    void showUpgrade(UpgradeBean upgradeBean);
}
