/*
 * Read-only latest-version record: a version string, change text, a forceUpdate boolean and the
 * package address. Nothing here compares it with the installed version.
 */
package com.draleria.model;

/**
 * 最新版本信息：donwload 是安装包地址。
 */
public class Version {

    private String version;
    private String content;
    private boolean forceUpdate;
    private String donwload;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDonwload() {
        return donwload;
    }
}
