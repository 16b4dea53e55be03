/*
 * Holds the fields of one payment order as public members that Gson maps to JSON keys of the same
 * names, with plain accessors and a toString. AliPayManager.buildOrderInfo reads outTradeNo,
 * subject, body, price, notifyUrl and service from it when writing the order text.
 */
package com.draleria.payshare;

import com.google.gson.annotations.SerializedName;

/**
 * 支付宝支付需要的信息
 * */
public class PayOrder{

    /**
     * Gson reads the JSON price number straight into this float, for example 12.5.
     */
    @SerializedName("price")         public float price; // 商品的价格 可用float

    @SerializedName("subject")       public String subject;

    @SerializedName("body")          public String body;

    /**
     * Separate from outTradeNo: buildOrderInfo sends outTradeNo, not this field, as out_trade_no.
     */
    @SerializedName("orderId")       public String orderId; // 订单号

    /**
     * Sent as the service parameter of the order text.
     */
    @SerializedName("service")       public String service;

    /**
     * buildOrderInfo takes partner from AliPayManager.partnerId, not from this field.
     */
    @SerializedName("partner")       public String partner;

    @SerializedName("signType")      public String signType;

    @SerializedName("sign")          public String sign;

    @SerializedName("appId")         public String appId;

    @SerializedName("outTradeNo")    public String outTradeNo;

    /**
     * Sent as notify_url in the order text.
     */
    @SerializedName("notifyUrl")     public String notifyUrl;

    /**
     * Likewise, seller_id comes from AliPayManager.sellerEmail rather than from this field.
     */
    @SerializedName("sellerId")      public String sellerId;

    @SerializedName("secureKey")     public String secureKey;




    /**
     * The accessors have no checks or conversions; the same public fields are also set directly
     * and by Gson.
     */
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getSecureKey() {
        return secureKey;
    }

    public void setSecureKey(String secureKey) {
        this.secureKey = secureKey;
    }


    /**
     * Prints every field under the AliProduct label, including sign and secureKey.
     */
    @Override
    public String toString() {
        return "AliProduct{" +
                "price=" + price +
                ", subject='" + subject + '\'' +
                ", body='" + body + '\'' +
                ", orderId='" + orderId + '\'' +
                ", service='" + service + '\'' +
                ", partner='" + partner + '\'' +
                ", signType='" + signType + '\'' +
                ", sign='" + sign + '\'' +
                ", appId='" + appId + '\'' +
                ", outTradeNo='" + outTradeNo + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", sellerId='" + sellerId + '\'' +
                ", secureKey='" + secureKey + '\'' +
                '}';
    }
}
