/*
 * Screen contract for RegruleInfoBean data, with the empty, retry, toast, button-enabled and
 * submit-loading states each driven by its own call.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.RegruleInfoBean;

public interface RegruleView extends BaseView {
    void showRegrule(RegruleInfoBean regruleInfoBean);

    void showEmptyView();

    void hideEmptyView();

    void showRetry();

    void showToast(String msg);

    void setButtonEnabled(boolean enabled);

    void setSubmitLoading(boolean isSubmitLoading);
}
