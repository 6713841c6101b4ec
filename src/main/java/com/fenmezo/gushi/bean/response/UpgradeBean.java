/*
 * Holds update data: a download link, a version string, a description, a force-update flag and an
 * os string. Nothing here compares versions or acts on the flag.
 */
package com.fenmezo.gushi.bean.response;

/**
 * 软件更新对象
 */
public class UpgradeBean {
    private String url;//下载链接
    /**
     * The version is kept as text, so any comparison with the installed version happens in the
     * caller.
     */
    private String version;//版本号
    private String des;//更新描述
    private boolean forceUpdate;//是否强制更新
    private String os;//安卓或ios

    /**
     * Explicit no-arg constructor that leaves every field at its default: null strings and
     * forceUpdate false.
     */
    public UpgradeBean() {
    }

    public String getDes() {
        return des;
    }

    public String getOs() {
        return os;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
