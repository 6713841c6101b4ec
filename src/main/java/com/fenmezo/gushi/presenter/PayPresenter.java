/*
 * Handles a shop screen's server calls: product info, order creation, operating slots, invite and
 * draw info, order lookup and session checks, each forwarding its result to a ShopView. Each
 * method fires one independent request, and the view is the only shared state. Order creation
 * alone consults the app's distribution channel, through needsTradeType. Plain responses here are
 * parsed with org.json rather than fastjson. Most failures go to onRequestFailed, but the order
 * lookup uses showCodeMessage and the operating slots ignore failure.
 */
package com.fenmezo.gushi.presenter;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.gushi.bean.response.CreateOrderInfoBean;
import com.fenmezo.gushi.bean.response.HomeOperateBean;
import com.fenmezo.gushi.bean.response.InviteInfobean;
import com.fenmezo.gushi.bean.response.LotteryInfoBean;
import com.fenmezo.gushi.bean.response.ProductInfoBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.ui.iview.ShopView;

import app.core.util.ChannelUtils;
import org.json.JSONObject;

public class PayPresenter {
    private ShopView view;

    public PayPresenter(ShopView view) {
        this.view = view;
    }

    /**
     * 商品信息
     */
    public void loadProducts() {
        ApiClient.request("pay/productinfo",
                "pay/productinfo", new RequestParams(), new JsonCallback<ProductInfoBean>(ProductInfoBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(ProductInfoBean result) {
                        view.showProductInfo(result);
                    }
                });
    }

    /**
     * 生成订单
     */
    public void createOrder(final int payChannel) {
        RequestParams params = new RequestParams();
        // type is always 2 here. pay_channel is the caller's value, and it is also passed back to
        // the view with the order result.
        params.put("type", 2);
        params.put("pay_channel", payChannel);
        // trade_type 1 is added only for the channels listed in needsTradeType. For any other
        // channel the key is left out rather than sent as 0.
        if (needsTradeType()) {
            params.put("trade_type", 1);
        }
        ApiClient.request("pay/createorder",
                "pay/createorder", params, new JsonCallback<CreateOrderInfoBean>(CreateOrderInfoBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(CreateOrderInfoBean result) {
                        view.showCreateOrder(result, payChannel);
                    }
                });
    }

    /**
     * 运营位
     */
    public void loadOperate() {
        ApiClient.request("operate/frame",
                "operate/frame", new RequestParams(), new JsonCallback<HomeOperateBean>(HomeOperateBean.class) {
                    // Failure is swallowed here, so the view is not called and no error reaches
                    // it.
                    @Override
                    public void onFailure(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(HomeOperateBean result) {
                        // A null bean is skipped, so a missing payload never reaches
                        // showOperateList.
                        if (result == null) return;
                        view.showOperateList(result.list);
                    }
                });
    }

    /**
     * 邀请信息
     */
    public void loadInvite() {
        ApiClient.request("invite/info",
                "invite/info", new RequestParams(), new JsonCallback<InviteInfobean>(InviteInfobean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(InviteInfobean result) {
                        view.showInviteInfo(result);
                    }
                });
    }

    /**
     * 抽奖
     */
    public void loadDraw() {
        ApiClient.request("draw/info",
                "draw/info", new RequestParams(), new JsonCallback<LotteryInfoBean>(LotteryInfoBean.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(LotteryInfoBean result) {
                        view.showLotteryInfo(result);
                    }
                });
    }

    /**
     * 订单
     */
    public void loadOrder(final String orderId, final String shareText) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        ApiClient.request("order/info",
                "order/info", params, new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        // Order lookup failures go to showCodeMessage instead of onRequestFailed.
                        view.showCodeMessage(code, desc);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        // The response body is unused. On success the caller's orderId and
                        // shareText are returned to the view unchanged.
                        view.showShareText(orderId, shareText);
                    }
                });
    }

    /**
     * 指定渠道下单时需要传 trade_type
     *
     * @return
     */
    protected boolean needsTradeType() {
        // Reads the channel name for the app context. Because equals is called on the literals, a
        // null or unlisted name yields false.
        String channel = ChannelUtils.getChannel(App.getContext());
        // Four fixed channel names return true, and the match is exact and case-sensitive.
        return "bubugao".equals(channel) || "youxuepai".equals(channel) || "readboy".equals(channel) || "xiwo".equals(channel);
    }

    /**
     * 校验会话
     */
    public void verifySession(String openId, String ticket, final int status) {
        RequestParams params = new RequestParams();
        // openId is sent as userId and ticket as session. status is not sent, but it is handed
        // back to showStatus on success.
        params.put("userId", openId);
        params.put("session", ticket);
        ApiClient.request("pay/verifysession",
                "pay/verifysession", params, new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onFailure(int code, String desc) {
                        view.onRequestFailed(code, desc);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        view.showStatus(status);
                    }
                });
    }
}
