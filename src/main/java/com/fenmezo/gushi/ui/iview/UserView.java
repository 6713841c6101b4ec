/*
 * User screen callbacks for user data, the redeem code explanation and result message, logout, and
 * the grade list. Errors arrive through the BaseView methods.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.GradeListBean;
import com.fenmezo.gushi.bean.response.RedeemCodeExplainBean;
import com.fenmezo.gushi.bean.response.UserBean;

import java.util.List;

public interface UserView extends BaseView {
    void showUser(UserBean user);

    void showRedeemExplain(RedeemCodeExplainBean redeemCodeExplain);

    void showRedeemResult(String msg);

    void onLogout();

    void showGradeList(List<GradeListBean.GradeListItem> gradeList);
}
