/*
 * Watches connectivity for the lifetime of an activity: onCreate registers a receiver for Wi-Fi
 * state, Wi-Fi network state and connectivity broadcasts, and onDestroy unregisters it. The
 * receiver only logs what each broadcast reports, under the activity's tag.
 */
package com.fenmezo.gushi.ui.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;

import app.core.util.LogUtil;

public abstract class BaseNetworkObserverActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //网络变化监听
        super.onCreate(savedInstanceState);
        // Registered after BaseActivity.onCreate has already run the subclass hooks; the same
        // instance is kept in the field so unregisterReceiver gets it back.
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册NetworkChangeReceiver
        unregisterReceiver(networkReceiver);
    }

    class NetworkChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                // Reads the Wi-Fi state extra, with 0 as the default when it is absent; values
                // outside the four listed states log nothing.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLING:
                        LogUtil.log(tag, "[onReceive] Wi-Fi状态：正在连接+++");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        LogUtil.log(tag, "[onReceive] Wi-Fi状态：已经连接");
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        LogUtil.log(tag, "[onReceive] Wi-Fi状态：正在断开+++");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        LogUtil.log(tag, "[onReceive] Wi-Fi状态：已经断开");
                        break;
                }
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The extra is checked for null before the cast, so a broadcast without network
                // info is ignored.
                Parcelable mParcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (mParcelable != null) {
                    NetworkInfo mNetworkInfo = (NetworkInfo) mParcelable;

                    if (mNetworkInfo.isConnected()) {
                        LogUtil.log(tag, "[onReceive] wifi 已连接");
                    } else {
                        LogUtil.log(tag, "[onReceive] wifi 未连接");
                    }
                }

            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                NetworkInfo nInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Missing info, or info that is not both connected and available, logs a
                // disconnect; connected types other than Wi-Fi and mobile log nothing.
                if(nInfo != null && nInfo.isConnected() && nInfo.isAvailable()){
                    if(nInfo.getType()== ConnectivityManager.TYPE_WIFI){
                        LogUtil.log(tag, "[onReceive] 使用wifi");
                    }else if(nInfo.getType()==ConnectivityManager.TYPE_MOBILE){
                        LogUtil.log(tag, "[onReceive] 使用流量");
                    }
                }else{
                    LogUtil.log(tag, "[onReceive] 网络断开了");
                }
            }
        }

    }

    /**
     * Assigned in onCreate, so it is null before that call.
     */
    private NetworkChangeReceiver networkReceiver;
}
