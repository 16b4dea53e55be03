/*
 * Holds WeChat Pay request fields. Gson maps the JSON keys, such as appid and prepayid, onto
 * camel-case fields through SerializedName. Plain getters and setters expose every field. toString
 * prints all seven fields, sign included, under the label WechatProduct.
 */
package com.draleria.payshare;

import com.google.gson.annotations.SerializedName;

public class WxPayOrder {


    /**
     * SerializedName fixes the JSON key, so renaming the Java field keeps the wire format. Without
     * the annotation, Gson would expect the key appId instead.
     */
    @SerializedName("appid")
    public String appId;

    @SerializedName("partnerid")
    public String partnerId;

    @SerializedName("prepayid")
    public String prepayId;

    @SerializedName("noncestr")
    public String nonceStr;

    /**
     * Timestamp is kept as the string received and is never parsed.
     */
    @SerializedName("timestamp")
    public String timeStamp;

    /**
     * Here the JSON key equals the field name, so the annotation only pins the key against
     * renames.
     */
    @SerializedName("packageValue")
    public String packageValue;

    /**
     * Signature as received. This class never checks it or computes it again.
     */
    @SerializedName("sign")
    public String sign;

    /**
     * No-argument constructor that Gson can call. All fields start null.
     */
    public WxPayOrder() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }



    @Override
    public String toString() {
        // The label says WechatProduct rather than the class name, and sign is printed in full, so
        // logging this object writes the signature to the log.
        return "WechatProduct{" +
                "appid='" + appId + '\'' +
                ", partnerid='" + partnerId + '\'' +
                ", prepayid='" + prepayId + '\'' +
                ", noncestr='" + nonceStr + '\'' +
                ", timestamp='" + timeStamp + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

}
