/*
 * Drives the in-app activity and purchase flow as the view side of a PayPresenter. Presenter
 * results arrive through the ShopView methods and open dialogs over the host activity, and clicks
 * in those dialogs issue the next presenter or PlatformSdk call. A purchase runs from the activity
 * list to the product dialog, then order creation, SDK payment, payCallback, an order lookup and
 * finally showShareText. Each dialog field keeps its last instance, so a show method skips opening
 * a duplicate. The static isShowed flag lets the list pop up on its own only once per process, and
 * initActivity must be called first to load that list.
 */
package com.soldador.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.core.util.ChannelUtils;

import com.fenmezo.businesscommon.callback.CallBack;
import com.fenmezo.businesscommon.callback.DetailCallback;
import com.fenmezo.businesscommon.model.DetailInfo;
import com.fenmezo.businesscommon.model.ItemInfo;
import com.fenmezo.gushi.bean.response.CreateOrderInfoBean;
import com.fenmezo.gushi.bean.response.HomeOperateBean;
import com.fenmezo.gushi.bean.response.InviteInfobean;
import com.fenmezo.gushi.bean.response.LotteryInfoBean;
import com.fenmezo.gushi.bean.response.ProductInfoBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.presenter.PayPresenter;
import com.fenmezo.gushi.ui.activity.WebActivity;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.ActionChoiceDialog;
import com.fenmezo.gushi.ui.dialog.CopyDialog;
import com.fenmezo.gushi.ui.dialog.HomeOperateDialog;
import com.fenmezo.gushi.ui.dialog.InviteDialog;
import com.fenmezo.gushi.ui.dialog.LotteryDialog;
import com.fenmezo.gushi.ui.dialog.PaymentWaitDialog;
import com.fenmezo.gushi.ui.dialog.ProductInfoDialog2;
import com.fenmezo.gushi.ui.dialog.PurchaseDialog;
import com.fenmezo.gushi.ui.iview.ShopView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wys.cp.PlatformSdk;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActManager implements ShopView {
    private ActCallback callback;
    private BaseActivity activity;
    private PayPresenter presenter;
    /**
     * Each dialog field holds the last instance created. The show methods check it so they never
     * open a second copy while one is showing, and dismissDialogs closes all of them except
     * activityDialog.
     */
    private CopyDialog redeemDialog;
    private LotteryDialog ruleDialog;
    private ActionChoiceDialog homeDialog;
    private ProductInfoDialog2 productDialog;
    private PurchaseDialog paymentDialog;
    private InviteDialog inviteDialog;
    private PaymentWaitDialog successDialog;
    private HomeOperateDialog activityDialog;
    /**
     * Cached copy of the last list passed to showOperateList, possibly null or empty;
     * showActivityList reopens the dialog from it without another load.
     */
    private ArrayList<HomeOperateBean.HomeOperateItemBean> activityItems;
    //在一次启动内保证活动对话框只出现一次
    public static boolean isShowed = false;

    /**
     * The presenter is given this object as its view, so its results come back through the
     * ShopView overrides below.
     */
    public ActManager(BaseActivity activity, ActCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.presenter = new PayPresenter(this);
    }

    /**
     * Null checks are needed because each dialog is only created the first time it is shown.
     * activityDialog is left out here; its own close and item handlers dismiss it.
     */
    private void dismissDialogs() {
        if (homeDialog != null) homeDialog.dismiss();
        if (productDialog != null) productDialog.dismiss();
        if (inviteDialog != null) inviteDialog.dismiss();
        if (paymentDialog != null) paymentDialog.dismiss();
        if (successDialog != null) successDialog.dismiss();
        if (ruleDialog != null) ruleDialog.dismiss();
        if (redeemDialog != null) redeemDialog.dismiss();
    }

    /**
     * Returns an empty ItemInfo when data is null. Otherwise only id is filled in, taken from the
     * order amount, and data.getOrderInfo() must then be non-null. The result is passed to
     * PlatformSdk.pay in showCreateOrder.
     */
    private ItemInfo buildPayInfo(CreateOrderInfoBean data, int status) {
        ItemInfo info = new ItemInfo();
        if (data == null) return info;
        String order = data.getOrderInfo().getOrder();
        String productName = data.getOrderInfo().getProductName();
        String productDesc = data.getOrderInfo().getProductDesc();
        info.id = data.getOrderInfo().getAmount();
        String attach = data.getOrderInfo().getAttach();
        String callbackUrl = data.getOrderInfo().getCallbackUrl();
        String applicationID = data.getOrderInfo().getApplicationID();
        String merchantId = data.getOrderInfo().getMerchantId();
        String requestId = data.getOrderInfo().getRequestId();
        String sdkChannel = data.getOrderInfo().getSdkChannel();
        String currency = data.getOrderInfo().getCurrency();
        String country = data.getOrderInfo().getCountry();
        String urlVer = data.getOrderInfo().getUrlVer();
        String url = data.getOrderInfo().getUrl();
        String extReserved = data.getOrderInfo().getExtReserved();
        String sign = data.getOrderInfo().getSign();

        String out_trade_no = data.getOrderInfo().getOut_trade_no();
        String appid = data.getOrderInfo().getAppid();
        String partnerId = data.getOrderInfo().getPartnerId();
        String prepayId = data.getOrderInfo().getPrepayId();
        String packageValue = data.getOrderInfo().getPackageValue();
        String nonceStr = data.getOrderInfo().getNonceStr();
        String timeStamp = data.getOrderInfo().getTimeStamp();
        String sing = data.getOrderInfo().getSing();
        String code_url = data.getOrderInfo().getCode_url();
        String qr_code = data.getOrderInfo().getQr_code();
        return info;
    }

    //是否特殊渠道
    protected boolean isSpecialChannel() {
        String source = ChannelUtils.getChannel(App.getContext());
        return "bubugao".equals(source)
                || "youxuepai".equals(source)
                || "readboy".equals(source)
                || "xiwo".equals(source);
    }

    /**
     * Handles a click in the activity list, and items with an empty website are ignored. An outer
     * link opens WebActivity with the website as the url extra. An inner link treats the website
     * as a keyword; an unknown keyword or any other type does nothing and leaves the list open.
     */
    private void handleActivityItem(HomeOperateBean.HomeOperateItemBean bean) {
        if (bean == null) return;
        if (TextUtils.isEmpty(bean.website)) return;
        if (bean.type == HomeOperateBean.TYPE_OUT_LINK) {
            // activityDialog is non-null here because this method is only reached from that
            // dialog's item listener.
            activityDialog.dismiss();
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", bean.website);
            activity.startActivity(intent);
        } else if (bean.type == HomeOperateBean.TYPE_INNER_LINK) {
            switch (bean.website) {
                case "buy"://购买
                    activityDialog.dismiss();
                    // The list is dismissed before the login check, so it closes even when the
                    // callback is only asked to start a login and no data is loaded.
                    if (!UserSessionManager.getInstance().isLogin()) {
                        callback.onLoginRequired();
                        return;
                    }
                    // Each keyword starts one presenter load and then records one analytics event,
                    // only for logged-in users.
                    presenter.loadProducts();
                    EventTracker.onEvent(App.getContext(), "clickSchoolOpeningPurchase");
                    break;
                case "invite"://邀请好友
                    activityDialog.dismiss();
                    if (!UserSessionManager.getInstance().isLogin()) {
                        callback.onLoginRequired();
                        return;
                    }
                    presenter.loadInvite();
                    EventTracker.onEvent(App.getContext(), "clickSchoolOpeningHelp");
                    break;
                case "lottery"://打开福袋
                    activityDialog.dismiss();
                    if (!UserSessionManager.getInstance().isLogin()) {
                        callback.onLoginRequired();
                        return;
                    }
                    presenter.loadDraw();
                    EventTracker.onEvent(App.getContext(), "clickMainland_Activity_lottery");
                    break;
            }
        }
    }

    /**
     * Payment path used for the xiaomi channel, and it returns silently when the user is not
     * logged in. Otherwise it logs in through PlatformSdk and passes a non-null result's text and
     * remark, together with status, to presenter.verifySession. A null result ends the flow with
     * no message, while an SDK error goes to onRequestFailed.
     */
    private void requestPay(int status) {
        if (!UserSessionManager.getInstance().isLogin()) return;
        PlatformSdk.getInstance().login(activity, null, new DetailCallback() {
            @Override
            public void onDetailLoaded(DetailInfo detailInfo) {
                if (detailInfo != null) {
                    presenter.verifySession(detailInfo.text, detailInfo.remark, status);
                }
            }

            @Override
            public void onError(int code, String msg) {
                onRequestFailed(code, msg);
            }
        });
    }

    //显示产品列表
    private void showProductDialog(final ProductInfoBean productInfo) {
        if (productDialog != null && productDialog.isShowing()) return;
        productDialog = new ProductInfoDialog2(activity, productInfo, new ProductInfoDialog2.ProductInfoListener() {
            @Override
            public void onActionClick() {
                EventTracker.onEvent(App.getContext(), "clickSchoolOpeningPurchaseEighty");
                switch (ChannelUtils.getChannel(activity)) {
                    case "oppo":
                        presenter.createOrder(3);
                        break;
                    case "huawei":
                        presenter.createOrder(4);
                        break;
                    case "xiaomi":
                        requestPay(6);
                        break;
                    default:
                        showPaymentDialog("古诗套餐", productInfo.getPackage_price());
                        // Only this branch closes the product dialog. On the other branches it
                        // stays open until dismissDialogs runs from showCodeMessage or
                        // showShareText.
                        productDialog.dismiss();
                        break;
                }
            }
        });
        productDialog.show();
    }

    //显示邀请好友
    private void showInviteDialog(InviteInfobean data) {
        // Skips if already showing. Closing the invite dialog logs an event and asks the activity
        // to share with arguments 4 and 0. The share listener ignores every outcome, so the flow
        // does not react to a share result.
        if (inviteDialog != null && inviteDialog.isShowing()) return;
        inviteDialog = new InviteDialog(activity, data, new InviteDialog.InviteListener() {
            @Override
            public void onClose() {
                EventTracker.onEvent(activity, "clickMapFriendHelp");
                activity.requestShare(4, 0, new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
            }
        });
        inviteDialog.show();
    }

    //显示CDKEY
    private void showRedeemDialog(String redeem) {
        if (redeemDialog != null && redeemDialog.isShowing()) return;
        // Content is set before show so the code is there when the dialog appears; if a dialog is
        // already showing, it keeps its old content.
        redeemDialog = new CopyDialog(activity);
        redeemDialog.setContent(redeem);
        redeemDialog.show();
    }

    private void showRuleDialog(ArrayList<String> rules) {
        if (ruleDialog != null && ruleDialog.isShowing()) return;
        // When the lottery dialog reports a result, the redeem dialog opens on top of it; the
        // lottery dialog itself is not dismissed here.
        ruleDialog = new LotteryDialog(activity, rules, new LotteryDialog.ResultCallback() {
            @Override
            public void onResult(String redeem) {
                showRedeemDialog(redeem);
            }
        });
        ruleDialog.show();
    }

    //显示活动列表
    private void showActivityDialog(ArrayList<HomeOperateBean.HomeOperateItemBean> items) {
        if (activityDialog != null && activityDialog.isShowing()) return;
        // Closing the list dismisses it and reports onFinished, while item clicks go to
        // handleActivityItem. Items are bound before show.
        activityDialog = new HomeOperateDialog(activity, new HomeOperateDialog.HomeOperateListener() {
            @Override
            public void onClose() {
                activityDialog.dismiss();
                callback.onFinished();
            }

            @Override
            public void onItemClick(HomeOperateBean.HomeOperateItemBean bean) {
                handleActivityItem(bean);
            }
        });
        activityDialog.bindItems(items);
        activityDialog.show();
    }

    //显示支付等待对话框
    private void showSuccessDialog() {
        // Waiting dialog shown after a successful payment on normal channels; dismissDialogs, run
        // from showShareText or showCodeMessage, closes it.
        if (successDialog != null && successDialog.isShowing()) return;
        successDialog = new PaymentWaitDialog(activity);
        successDialog.show();
    }

    //显示支付方式的选择
    private void showPaymentDialog(String title, String money) {
        if (paymentDialog != null && paymentDialog.isShowing()) return;
        // The primary button creates order type 1 and the secondary button type 2, each after
        // logging its event. The dialog stays open while the order is created.
        paymentDialog = new PurchaseDialog(activity, title, money, new PurchaseDialog.PurchaseListener() {
            @Override
            public void onPrimaryClick() {
                EventTracker.onEvent(activity, "clickMapAlipay");
                presenter.createOrder(1);
            }

            @Override
            public void onSecondaryClick() {
                EventTracker.onEvent(activity, "clickMapWechat");
                presenter.createOrder(2);
            }
        });
        paymentDialog.show();
    }

    @Override
    public void showCodeMessage(int code, String message) {
        // On a special channel the error is ignored completely: dialogs stay open and onFinished
        // is not called. Otherwise all dialogs close, the error is forwarded to the activity and
        // the flow is reported finished.
        if (isSpecialChannel()) {
            return;
        }
        dismissDialogs();
        onRequestFailed(code, message);
        callback.onFinished();
    }

    @Override
    public void showOperateList(ArrayList<HomeOperateBean.HomeOperateItemBean> items) {
        // Caches the list even when it is null or empty, which makes showActivityList show a
        // toast. A non-empty list opens the dialog only if isShowed is still false, and
        // onDataReady is called for every non-empty list. An empty list reports nothing to the
        // callback.
        activityItems = items;
        if (items != null && items.size() > 0) {
            if (!isShowed) {
                showActivityDialog(items);
                // Set after the first automatic show, so later loads in the same process only
                // cache the list; showActivityList can still open it.
                isShowed = true;
            }
            callback.onDataReady();
        }
    }

    @Override
    public void showStatus(int status) {
        // Passes the received status straight on as the order type for createOrder.
        presenter.createOrder(status);
    }

    @Override
    public void showInviteInfo(InviteInfobean bean) {
        showInviteDialog(bean);
    }

    @Override
    public void showProductInfo(ProductInfoBean bean) {
        showProductDialog(bean);
    }

    @Override
    public void onRequestError(int code, String msg, boolean isShow) {
        // Forwards only while the activity is alive, since the presenter can answer after the
        // activity has started finishing or was destroyed.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.onRequestError(code, msg, isShow);
        }
    }

    @Override
    public void onRequestFailed(int code, String msg) {
        // Same liveness check as onRequestError; payFail and SDK login errors also arrive here.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.onRequestFailed(code, msg);
        }
    }


    //创建订单完成，调起支付
    @Override
    public void showCreateOrder(CreateOrderInfoBean data, int status) {
        // Hands the built pay info to the platform SDK; the outcome arrives at payCallback rather
        // than as a return value.
        PlatformSdk.getInstance().pay(activity, buildPayInfo(data, status), payCallback);
    }

    @Override
    public void showLotteryInfo(LotteryInfoBean bean) {
        // bean must not be null. A false flag shows the rules dialog, from which a redeem code can
        // follow; a true flag shows the redeem code at once.
        if (!bean.isFlag()) showRuleDialog(bean.getRule());
        else showRedeemDialog(bean.getRedeem());
    }

    public void showActivityList() {
        // Manual reopening from the cached list. It ignores isShowed, and a null or empty cache
        // gives a toast instead.
        if (activityItems != null && activityItems.size() > 0) {
            showActivityDialog(activityItems);
        } else {
            activity.showToast("暂无活动！");
        }
    }

    public void initActivity() {
        Log.d("ActManager", "[initAct]+++++++++++isShowed:" + isShowed);
        // Starts loading the activity list; nothing is shown until the presenter answers through
        // the view methods.
        presenter.loadOperate();
    }

    /**
     * Built as a field initializer during construction, so it exists before showCreateOrder can
     * use it.
     */
    private CallBack payCallback = new CallBack() {
        @Override
        public void paySuccee(String orderId, String order) {
            Log.d("ActManager", "[IPayCallback&paySuccee]  orderId:" + orderId);
            // Special channels look the order up at once. Other channels close all dialogs, show
            // the waiting dialog and post the lookup to the main handler 3 * 1000 = 3000 ms later.
            if (isSpecialChannel()) {
                presenter.loadOrder(orderId, order);
            } else {
                dismissDialogs();
                showSuccessDialog();
                App.getMainHandler().postDelayed(() -> presenter.loadOrder(orderId, order), 3 * 1000);
            }
        }

        @Override
        public void payFail(String msg) {
            // Uses -1 as the code because the SDK failure carries only a message.
            onRequestFailed(-1, msg);
            Log.d("ActManager", "[IPayCallback&payFail]+++++++++errMsg:" + msg);
        }

        @Override
        public void cancelPay() {
            // Cancellation is only logged; open dialogs stay as they were.
            Log.d("", "[IPayCallback&cancelPay]+++++++++");
        }
    };

    @Override
    public void showShareText(String orderId, String order) {
        // Ends a purchase by closing dialogs and showing a toast. It then sends a pay event to
        // PlatformSdk with orderId, and with the order string stored under amount. Last, it
        // reports onFinished, which runs even if building the JSON throws, because it comes after
        // the catch.
        dismissDialogs();
        activity.showToast("购买成功！必备古诗80首已全部解锁");
        HashMap<String, Object> param = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);
            jsonObject.put("amount", order);
            param.put("data", jsonObject);
            PlatformSdk.getInstance().trackEvent(App.getContext(), "pay", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onFinished();
    }

    /**
     * onFinished marks the end of a flow: the list is closed, an error arrives on a normal
     * channel, or a purchase is done. onLoginRequired is asked when a logged-out user picks an
     * inner link, and onDataReady follows each non-empty list.
     */
    public interface ActCallback {
        void onFinished();

        void onLoginRequired();

        void onDataReady();
    }
}
