/*
 * Lazily creates one process-wide manager that gathers device brand, an optional IMEI, and system
 * and app version data into a RequestHeaderInfo on first request. It then serves those values
 * through read-only getters. The snapshot is never refreshed, so a permission granted later or any
 * value that changes at runtime is not picked up.
 */
package com.soldador.net.interceptor;

import android.Manifest.permission;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.core.util.ChannelUtils;
import app.core.util.SerialFileUtil;
import app.core.util.SystemUtils;

import com.fenmezo.gushi.config.App;

import java.io.File;
import java.io.Serializable;

/**
 * 客户端header 管理类
 *
 */

public class RequestHeaderManager implements Serializable {

    RequestHeaderInfo info;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully initialised instance
     * to other threads.
     */
    private static volatile RequestHeaderManager instance;
    private File file;
    private SerialFileUtil<RequestHeaderInfo> serializeUtil;

    private RequestHeaderManager() {
        init();
    }

    public static RequestHeaderManager getInstance() {
        if (instance == null) {
            synchronized (RequestHeaderManager.class) {
                // This is checked again inside the lock so that two threads which both saw null do
                // not each build and initialise a manager.
                if (instance == null) {
                    instance = new RequestHeaderManager();
                }
            }
        }
        return instance;
    }


    private void init() {
        info = new RequestHeaderInfo();
        info.setDeviceBrand(SystemUtils.getDeviceBrand());
        // The IMEI is read only when READ_PHONE_STATE is granted. Without it the field stays null
        // and getIMEI returns null.
        if (ContextCompat.checkSelfPermission(App.getContext() , permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            info.setIMEI(ChannelUtils.getImei());
        }
        info.setSystemVersion(SystemUtils.getSystemVersion());
        info.setSystemVersionCode(SystemUtils.getSystemVersionCode());
        info.setVersion(ChannelUtils.getVersionCode(com.fenmezo.gushi.config.App.getContext()));
        info.setVersionName(ChannelUtils.getVersionName(com.fenmezo.gushi.config.App.getContext()));
    }


    public String getDeviceBrand() {
        return info.getDeviceBrand();
    }

    public String getIMEI() {
        return info.getIMEI();
    }

    public String getSystemVersion() {
        return info.getSystemVersion();
    }

    public int getSystemVersionCode() {
        return info.getSystemVersionCode();
    }

    public int getVersion() {
        return info.getVersion();
    }

    public String getVersionName() {
        return info.getVersionName();
    }
}
