/*
 * Home screen callbacks for home info, a no-data state, and the sign-in list with a gold_coin
 * flag.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.HomeInfoBean;
import com.fenmezo.gushi.bean.response.SignInListBean;

public interface HomeView extends BaseView {

    void showHomeInfo(HomeInfoBean.HomeInfo homeInfo);
    void showNoData();

    void showSignInList(boolean gold_coin, SignInListBean signInListBean);
}
