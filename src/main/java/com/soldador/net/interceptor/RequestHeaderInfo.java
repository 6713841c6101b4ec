/*
 * Serializable holder for device and app version details, filled once by RequestHeaderManager and
 * read through its getters.
 */
package com.soldador.net.interceptor;

import java.io.Serializable;

/**
 * 客户端heaer信息
 *
 */

public class RequestHeaderInfo implements Serializable {
    /**
     * Set from SystemUtils.getSystemVersionCode, unlike version, which holds the app's own version
     * code from ChannelUtils.
     */
    private int systemVersionCode;
    private int version;
    /**
     * Sent as the version header by HeaderInterceptor.
     */
    private String versionName;
    /**
     * Left null unless the phone-state permission was granted when RequestHeaderManager
     * initialised.
     */
    private String IMEI;
    private String systemVersion;
    private String deviceBrand;

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public int getSystemVersionCode() {
        return systemVersionCode;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }


    /**
     * The setters do no validation, and null strings are stored as given.
     */
    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setSystemVersionCode(int systemVersionCode) {
        this.systemVersionCode = systemVersionCode;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
