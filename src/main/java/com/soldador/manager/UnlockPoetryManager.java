/*
 * Runs the unlock flow for one poem: startUnlock caches the poem's name, id and unlock type and
 * opens a dialog that offers a key unlock, a purchase or a friend invite. A purchase fetches
 * product info, shows a package-or-single buy dialog, then creates an order, either directly,
 * after a login and session check, or after the user picks a pay channel. The order result goes to
 * PlatformSdk.pay, whose success callback confirms the order with the server, at once or after a
 * 3-second wait, and then tells the listener the poem is unlocked. All dialogs are held in fields
 * and are reused only while showing, and failures go to the activity through showError.
 */
package com.soldador.manager;

import android.app.Dialog;
import android.util.Log;

import app.core.util.ChannelUtils;
import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;
import com.fenmezo.businesscommon.callback.DetailCallback;
import com.fenmezo.businesscommon.callback.IPayCallback;
import com.fenmezo.businesscommon.model.DetailInfo;
import com.fenmezo.businesscommon.model.ItemInfo;
import com.fenmezo.gushi.bean.response.CreateOrderInfoBean;
import com.fenmezo.gushi.bean.response.InviteInfobean;
import com.fenmezo.gushi.bean.response.ProductInfoBean;
import com.fenmezo.gushi.config.App;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.dialog.InviteDialog;
import com.fenmezo.gushi.ui.dialog.PaymentWaitDialog;
import com.fenmezo.gushi.ui.dialog.ProductInfoDialog;
import com.fenmezo.gushi.ui.dialog.PurchaseDialog;
import com.fenmezo.gushi.ui.dialog.PurchaseFailedDialog;
import com.fenmezo.gushi.ui.dialog.UnlockDialog;
import com.wys.cp.PlatformSdk;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解锁古诗管理类
 */
public class UnlockPoetryManager {
    /**
     * Each dialog field keeps the latest instance so that the isShowing guards and
     * dismissAllDialogs can reach it; a field stays set after its dialog is dismissed.
     */
    private UnlockDialog purchaseDialog;
    private ProductInfoDialog buyDialog;
    private PurchaseDialog payChannelDialog;
    private InviteDialog inviteDialog;
    private PurchaseFailedDialog retryDialog;
    private PaymentWaitDialog loadingDialog;
    private UnlockListener listener;
    private BaseActivity activity;

    //缓存购买参数
    private ProductInfoBean productInfo;
    /**
     * Set by startUnlock and read back by retryListener to rebuild the buy dialog; several methods
     * take parameters with the same names that shadow these fields.
     */
    private String poetryName;
    private int poetryId;
    private int unlockType;

    /**
     * The host is told of a finished unlock through onUnlocked, after a key unlock or a confirmed
     * order, and through onShareHelp with the poem id when the invite dialog closes.
     */
    public interface UnlockListener {
        void onUnlocked();

        void onShareHelp(int id);
    }

    /**
     * No dialog exists until a flow method runs; the activity is used to build dialogs, look up
     * the channel and report errors.
     */
    public UnlockPoetryManager(BaseActivity activity, UnlockListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * 邀请信息
     */
    public void loadInviteInfo(int poetryId) {
        RequestParams params = new RequestParams();
        // A blocking message dialog covers the request; the success path dismisses it before the
        // invite dialog opens, and the failure path only forwards the error.
        activity.showMessageDialog("", -1);
        ApiClient.request("invite/info", "invite/info", params, new JsonCallback<InviteInfobean>(InviteInfobean.class) {

            @Override
            public void onFailure(int i, String message) {
                showError(i, message);
            }

            @Override
            public void onSuccess(InviteInfobean inviteInfobean) {
                activity.dismissMessageDialog();
                showInviteDialog(inviteInfobean, poetryId);
            }
        });
    }

    /**
     * Dismisses every dialog this manager still holds.
     */
    public void close() {
        dismissAllDialogs();
    }

    /**
     * This one callback is passed to every PlatformSdk.pay call; success starts order
     * confirmation, and onSelected is treated as a failed payment.
     */
    private IPayCallback payCallback = new IPayCallback() {

        @Override
        public void onComplete() {
            // 取消支付
            Log.d("", "[IPayCallback&cancelPay]+++++++++");

        }

        @Override
        public void onSuccess(final String orderId, final String amount) {
            Log.d("UnlockPoetryManager", "[IPayCallback&paySuccee]  orderId:" + orderId);
            // For the three channels listed here, confirmation starts at once and no dialog is
            // closed; for any other channel, all dialogs close, the wait dialog shows and
            // confirmOrder is posted to the main handler 3000 ms later. The same three-channel
            // test also appears in createOrder and in confirmOrder's failure path.
            String channel = ChannelUtils.getChannel(activity);
            if ("readboy".equals(channel) || "bubugao".equals(channel) || "youxuepai".equals(channel) ) {
                confirmOrder(orderId, amount);
            } else {
                dismissAllDialogs();
                showLoadingDialog();
                App.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmOrder(orderId, amount);
                    }
                }, 3000);
            }
        }

        @Override
        public void onSelected(String errMsg) {
            //失败
            Log.d("UnlockPoetryManager", "[IPayCallback&payFail]+++++++++errMsg:" + errMsg);
            // The retry dialog comes first because it closes the unlock, buy and pay channel
            // dialogs; the error is then reported with code -1.
            showRetryDialog();
            showError(-1, errMsg);
        }
    };

    private void showUnlockDialog(final String name, final int poetryId, final int unlockType, int unlockCount) {
        // If an unlock dialog is already showing, it is kept and the new arguments are ignored,
        // even though startUnlock has already updated the cached fields.
        if(purchaseDialog != null && purchaseDialog.isShowing()){
            return;
        }
        purchaseDialog = new UnlockDialog(activity, new UnlockDialog.UnlockListener() {
            @Override
            public void onPurchaseUnlock() {
                EventTracker.onEvent(activity, "clickMapPurchase");
                requestProductInfo(name, poetryId, unlockType);
            }

            @Override
            public void onKeyUnlock() {
                keyUnlock(poetryId, unlockType);
            }

            @Override
            public void onInviteUnlock() {
                EventTracker.onEvent(activity, "clickMapHelp");
                loadInviteInfo(poetryId);
            }
        });

        purchaseDialog.show();
        // Collapses the count to a dialog mode: a count of 5 gives mode 2, while 0 or -3 gives
        // mode 1; the mode is applied after show().
        unlockCount = unlockCount > 0 ? 2 : 1;
        purchaseDialog.applyMode(unlockCount);
    }

    /**
     * 密钥解锁
     */
    private void keyUnlock(final int poetryId, int type) {
        // The poem id and unlock type are sent as is; either outcome closes every dialog, and only
        // success notifies the listener.
        RequestParams params = new RequestParams();
        params.put("poetryId", poetryId);
        params.put("type", type);
        ApiClient.request("poetry/keyunlock", "poetry/keyunlock", params, new JsonCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onFailure(int i, String message) {
                dismissAllDialogs();
                showError(i, message);
            }

            @Override
            public void onSuccess(JSONObject data) {
                dismissAllDialogs();
                listener.onUnlocked();
            }
        });
    }

    /**
     * @param name  诗名
     * @param id    诗的id
     * @param type  解锁类型
     * @param count 大于0时解锁弹窗使用模式2, 否则使用模式1
     */
    public void startUnlock(String name, int id, int type, int count) {
        // Cached before any dialog opens so that the retry path can later rebuild the buy dialog
        // for the same poem.
        poetryName = name;
        poetryId = id;
        unlockType = type;
        showUnlockDialog(name, poetryId, unlockType, count);
    }

    private void requestProductInfo(final String name, final int poetryId, final int unlockType) {
        // Only the poem id goes to the server; name and unlockType travel through the callback
        // closure to showBuyDialog.
        RequestParams params = new RequestParams();
        params.put("poetryId", poetryId);
        ApiClient.request("pay/productinfo", "pay/productinfo", params, new JsonCallback<ProductInfoBean>(ProductInfoBean.class) {
            @Override
            public void onFailure(int i, String message) {

                showError(i, message);
            }

            @Override
            public void onSuccess(ProductInfoBean productInfo) {
                showBuyDialog(productInfo, name, poetryId, unlockType);
            }
        });
    }

    /**
     * 打包购买, 单条购买dialog
     */
    private void showBuyDialog(ProductInfoBean data, final String name, final int poetryId, final int unlockType) {
        // Product info is cached for retry before the guard below, so it is refreshed even when an
        // existing buy dialog is kept.
        productInfo = data;
        // The unlock dialog closes before the guard, so when a buy dialog is already showing the
        // user is left with that existing one.
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
        }
        if (buyDialog != null && buyDialog.isShowing()) {
            return;
        }
        buyDialog = new ProductInfoDialog(activity, data, name, poetryId, new ProductInfoDialog.ProductActionListener() {
            @Override
            public void onPackageBuy(final int id, final String title, final String price) {
                EventTracker.onEvent(activity, "clickMapPurchaseEighty");
                String channel = ChannelUtils.getChannel(activity);
                switch(channel){
                    case "huawei":
                        createOrder(id, 2, 4);
                        break;
                    case "xiaomi":
                        verifyLoginThenPay(id, 2, 6);
                        break;
                    case "oppo":
                        createOrder(id, 2, 3);
                        break;
                    default:
                        showPayChannelDialog(id, title, price, 2);
                }
            }

            @Override
            public void onSingleBuy(final int id, final String title, final String price) {
                String channel = ChannelUtils.getChannel(activity);
                EventTracker.onEvent(activity, "clickMapPurchaseOne");
                Log.d("", "[showBuyDialog]  channel:" + channel);
                // Maps the unlock type to an order type: 1 gives 1, 2 gives 3, 3 gives 4, and any
                // other value stays 0; for example unlockType 2 creates orders with type 3. The
                // channel switch below matches the one for package purchases.
                int type = 0;
                if (unlockType == 1) {
                    type = 1;
                } else if (unlockType == 2) {
                    type = 3;
                } else if (unlockType == 3) {
                    type = 4;
                }
                switch(channel){
                    case "huawei":
                        createOrder(id, type, 4);
                        break;
                    case "xiaomi":
                        verifyLoginThenPay(id, type, 6);
                        break;
                    case "oppo":
                        createOrder(id, type, 3);
                        break;
                    default:
                        showPayChannelDialog(id, title, price, type);
                }
            }
        });
        buyDialog.show();
    }


    /**
     * 验证登录状态 然后支付
     */
    private void verifyLoginThenPay(final int poetryId, final int unlockType, final int payChannel) {
        // The flow continues only for a logged-in user whose detail loads as non-null; info.text
        // is sent as the user id and info.remark as the session. When not logged in, when the
        // detail is null, or on onError, nothing more happens.
        if (UserSessionManager.getInstance().isLogin()) {
            PlatformSdk.getInstance().loadUserDetail(activity, null, new DetailCallback() {
                @Override
                public void onDetailLoaded(DetailInfo info) {
                    if (info != null) {
                        verifySession(info.text, info.remark, poetryId, unlockType, payChannel);
                    }
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }

    }

    /**
     * 验证session
     */
    private void verifySession(String id, String token, final int poetryId, final int unlockType, final int payChannel) {
        // The server checks the user id and session first, and only a success creates the order,
        // passing the same poem id, order type and pay channel.
        RequestParams params = new RequestParams();
        params.put("userId", id);
        params.put("session", token);

        ApiClient.request("pay/verifysession", "pay/verifysession", params, new JsonCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onFailure(int status, String message) {
                showError(status, message);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                createOrder(poetryId, unlockType, payChannel);
            }
        });
    }

    /**
     * Dismisses the retry dialog and rebuilds the buy dialog from the cached productInfo and the
     * fields set by startUnlock, so it needs both startUnlock and showBuyDialog to have run
     * before.
     */
    private PurchaseFailedDialog.RetryListener retryListener = new PurchaseFailedDialog.RetryListener() {
        @Override
        public void onRetry() {
            EventTracker.onEvent(activity, "clickMapPurchaseAgain");
            retryDialog.dismiss();
            showBuyDialog(productInfo, poetryName, poetryId, unlockType);
        }
    };

    /**
     * The references are kept after dismissing, and the isShowing guards elsewhere then see false,
     * so each show method can build a new instance.
     */
    private void dismissAllDialogs() {
        if (inviteDialog != null) {
            inviteDialog.dismiss();
        }
        if (buyDialog != null) {
            buyDialog.dismiss();
        }
        if (payChannelDialog != null) {
            payChannelDialog.dismiss();
        }
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Closes only the three purchase-step dialogs; the invite and wait dialogs stay as they are,
     * and a retry dialog that is already showing is reused.
     */
    private void showRetryDialog() {
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
        }
        if (buyDialog != null) {
            buyDialog.dismiss();
        }
        if (payChannelDialog != null) {
            payChannelDialog.dismiss();
        }
        if (retryDialog != null && retryDialog.isShowing()) {
            return;
        }
        retryDialog = new PurchaseFailedDialog(activity, retryListener);
        retryDialog.show();
    }

    /**
     * @param poetryId   id
     * @param unlockType 购买类型
     * @param payChannel 支付渠道
     */
    private void createOrder(final int poetryId, final int unlockType, final int payChannel) {
        // Sends the poem id, the order type and the pay channel number; the three channels tested
        // below also get trade_type 1. A failure is only reported, and no retry dialog is opened.
        RequestParams params = new RequestParams();
        params.put("poetryId", poetryId);
        params.put("type", unlockType);
        params.put("pay_channel", payChannel);
        String channel = ChannelUtils.getChannel(activity);
        if ("readboy".equals(channel) || "bubugao".equals(channel) || "youxuepai".equals(channel) ) {
            params.put("trade_type", 1);
        }
        ApiClient.request("pay/createorder", "pay/createorder", params, new JsonCallback<CreateOrderInfoBean>(CreateOrderInfoBean.class) {
            @Override
            public void onFailure(int i, String message) {
                showError(i, message);
            }

            @Override
            public void onSuccess(CreateOrderInfoBean orderInfo) {
                // The order result becomes the pay request, and payCallback receives the payment
                // outcome.
                PlatformSdk.getInstance().pay(activity, buildPayInfo(orderInfo, payChannel), payCallback);
            }
        });
    }

    /**
     * 把下单结果转成支付参数: id 为金额, title 为 orderId, content 为 productCode, type 为 productCount
     */
    private ItemInfo buildPayInfo(CreateOrderInfoBean orderInfo, int payChannel) {
        ItemInfo info = new ItemInfo();
        // A null order result yields an ItemInfo with default field values, which is still handed
        // to PlatformSdk.pay.
        if (orderInfo == null) {
            return info;
        }
        orderInfo.getOrderInfo().getOrder();
        orderInfo.getOrderInfo().getProductName();
        orderInfo.getOrderInfo().getProductDesc();
        info.id = orderInfo.getOrderInfo().getAmount();
        orderInfo.getOrderInfo().getAttach();
        orderInfo.getOrderInfo().getCallbackUrl();

        orderInfo.getOrderInfo().getApplicationID();
        orderInfo.getOrderInfo().getMerchantId();
        orderInfo.getOrderInfo().getRequestId();
        orderInfo.getOrderInfo().getSdkChannel();
        orderInfo.getOrderInfo().getCurrency();
        orderInfo.getOrderInfo().getCountry();
        orderInfo.getOrderInfo().getUrlVer();
        orderInfo.getOrderInfo().getUrl();
        orderInfo.getOrderInfo().getExtReserved();
        orderInfo.getOrderInfo().getSign();

        orderInfo.getOrderInfo().getOut_trade_no();
        orderInfo.getOrderInfo().getAppid();
        orderInfo.getOrderInfo().getPartnerId();
        orderInfo.getOrderInfo().getPrepayId();
        orderInfo.getOrderInfo().getPackageValue();
        orderInfo.getOrderInfo().getNonceStr();
        orderInfo.getOrderInfo().getTimeStamp();
        orderInfo.getOrderInfo().getSing();
        orderInfo.getOrderInfo().getCode_url();
        orderInfo.getOrderInfo().getQr_code();

        info.title = orderInfo.getOrderInfo().getOrderId();
        info.content = orderInfo.getOrderInfo().getProductCode();
        info.type = orderInfo.getOrderInfo().getProductCount();
        return info;
    }

    private void showInviteDialog(InviteInfobean infobean, final int poetryId) {
        // The unlock dialog closes first; if an invite dialog is already showing, it stays and the
        // new invite info is dropped.
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
        }
        if (inviteDialog != null && inviteDialog.isShowing()) {
            return;
        }
        inviteDialog = new InviteDialog(activity, infobean, new InviteDialog.InviteListener() {
            @Override
            public void onClose() {
                // Closing the invite dialog logs an event and passes the poem id to the host
                // through onShareHelp.
                EventTracker.onEvent(activity, "clickMapFriendHelp");
                listener.onShareHelp(poetryId);
            }
        });
        inviteDialog.show();
    }

    private void showPayChannelDialog(final int poetryId, String title, String price, final int packageType) {
        // The primary button orders with pay channel 1 and the secondary with pay channel 2;
        // packageType is the order type, which is 2 for a package or the mapped type for a single
        // item.
        if (payChannelDialog != null && payChannelDialog.isShowing()) {
            return;
        }
        payChannelDialog = new PurchaseDialog(activity, title, price, new PurchaseDialog.PurchaseListener() {
            @Override
            public void onPrimaryClick() {
                EventTracker.onEvent(activity, "clickMapAlipay");
                createOrder(poetryId, packageType, 1);
            }

            @Override
            public void onSecondaryClick() {
                EventTracker.onEvent(activity, "clickMapWechat");
                createOrder(poetryId, packageType, 2);
            }
        });
        payChannelDialog.show();
    }

    private void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        // Shown only during the 3-second delay before confirmation; confirmOrder's outcomes close
        // it through dismissAllDialogs, except a failure on the three listed channels.
        loadingDialog = new PaymentWaitDialog(activity);
        loadingDialog.show();
    }

    private void confirmOrder(final String orderId, final String amount) {
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        // Looks the order up by id to confirm the payment server-side.
        ApiClient.request("order/info", "order/info", params, new JsonCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onFailure(int i, String message) {
                String channel = ChannelUtils.getChannel(activity);
                // On the three listed channels a failed lookup returns silently and leaves every
                // dialog open; other channels close all dialogs and report the error.
                if ("readboy".equals(channel) || "bubugao".equals(channel) || "youxuepai".equals(channel)) {
                    return;
                }
                dismissAllDialogs();
                showError(i, message);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Dialogs close and the listener is notified before the analytics event, so a
                // JSONException while building the event cannot undo the unlock.
                dismissAllDialogs();
                listener.onUnlocked();
                // 支付成功埋点
                HashMap<String, Object> msgMap = new HashMap<>();
                try {
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("orderId", orderId);
                    paramJson.put("amount", amount);
                    // The event carries the order id and amount inside a JSONObject under the key
                    // data, and is reported as a pay event through PlatformSdk.
                    msgMap.put("data", paramJson);
                    PlatformSdk.getInstance().reportEvent(App.getContext(), "pay", msgMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Errors go to the activity's onRequestFailed; with a null activity they are dropped.
     */
    private void showError(int code, String msg) {
        if (activity != null) {
            activity.onRequestFailed(code, msg);
        }
    }

}
