/*
 * Loads a theme list for a LandView2 and shows the parsed LandBean, reporting any failure with the
 * error flag set to true.
 */
package com.fenmezo.gushi.presenter;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.gushi.bean.response.LandBean;
import com.fenmezo.gushi.ui.iview.LandView2;

public class LandPresenter {
    LandView2 view;

    public LandPresenter(LandView2 view) {
        this.view = view;
    }

    /**
     * 主题列表
     */
    public void loadTheme(int type) {
        // Only type 3 picks the catelist path. Type 1 and every other value, for example type 2,
        // request home/themeList.
        final String url = type == 1 ? "home/themeList" : type == 3?"poetryext/catelist":"home/themeList";
        ApiClient.request(url, url, new RequestParams(), new JsonCallback<LandBean>(LandBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestError(code, desc, true);
                    }

                    @Override
                    public void onSuccess(LandBean result) {
                        view.showLand(result);
                    }
                });
    }
}
