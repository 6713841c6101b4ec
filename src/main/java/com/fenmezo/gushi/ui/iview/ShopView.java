/*
 * Shop screen callbacks for the operate list, invite info, product info, gold-coin status, share
 * text, code messages, created orders and lottery info. Request errors arrive through the BaseView
 * methods.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.CreateOrderInfoBean;
import com.fenmezo.gushi.bean.response.HomeOperateBean;
import com.fenmezo.gushi.bean.response.InviteInfobean;
import com.fenmezo.gushi.bean.response.LotteryInfoBean;
import com.fenmezo.gushi.bean.response.ProductInfoBean;

import java.util.ArrayList;

public interface ShopView extends BaseView {
    void showOperateList(ArrayList<HomeOperateBean.HomeOperateItemBean> operateList);

    void showInviteInfo(InviteInfobean inviteInfobean);

    void showProductInfo(ProductInfoBean productInfoBean);

    void showStatus(int docGoldCoin);

    void showCodeMessage(int code, String message);

    void showShareText(String shareTitle, String union);

    /**
     * The productId is handed back with the order response, so the view can pair the two without
     * keeping its own copy.
     */
    void showCreateOrder(CreateOrderInfoBean response, int productId);

    void showLotteryInfo(LotteryInfoBean lotteryInfo);
}
