/*
 * Mutable holder of device and app version details. Every field is a String, including the version
 * code, so callers compare it as text. App.getPhoneInfo fills it from Build fields and the package
 * version.
 */
package com.draleria.model;

/**
 * 设备信息
 */
public class PhoneInfo {
    private String phoneVersion;
    /**
     * Holds the version code after String.valueOf, so 12 becomes "12".
     */
    private String versionCode;
    private String versionName;
    private String brand;
    /**
     * Device model name, set from Build.MODEL in App.
     */
    private String modeNumber;

    public String getPhoneVersion() {
        return phoneVersion;
    }

    public void setPhoneVersion(String phoneVersion) {
        this.phoneVersion = phoneVersion;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModeNumber() {
        return modeNumber;
    }

    public void setModeNumber(String modeNumber) {
        this.modeNumber = modeNumber;
    }
}
