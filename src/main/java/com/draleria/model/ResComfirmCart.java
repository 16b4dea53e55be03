/*
 * Holds the confirm-cart response read by Gson: goods lines from key newgoods, coupons, a shipping
 * address, several amounts and a goods count, plus a default Ident bound by field name. Coupon and
 * activity amounts are ints, while totals, VIP, pay amount and shipping fee are doubles, so the
 * two groups do not accept the same JSON values. Being Serializable, the whole object and its
 * nested lists can be passed on together.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResComfirmCart implements Serializable{

    public List<com.draleria.model.RespCart> getGoods() {
        return goods;
    }

    public void setGoods(List<com.draleria.model.RespCart> goods) {
        this.goods = goods;
    }

    /**
     * The Java name goods differs from the JSON key newgoods; only the annotation binds them.
     */
    @SerializedName("newgoods")
    private List<com.draleria.model.RespCart> goods;//商品列表
    @SerializedName("order_type")
    private int order_type;
    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public List<com.draleria.model.Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<com.draleria.model.Coupon> couponList) {
        this.couponList = couponList;
    }

    @SerializedName("couponList")
    private List<com.draleria.model.Coupon> couponList;//优惠券列表

    @SerializedName("address")
    private Address address;//收货地址

    /**
     * Starts as empty text so a missing key does not leave null; a JSON null still sets it to
     * null.
     */
    @SerializedName("couponTips")
    private String couponTips="";//使用优惠券规则说明


    /**
     * An int field here, so a fractional JSON number such as 2.5 fails Gson's parse instead of
     * being truncated.
     */
    @SerializedName("activityAmount")
    private int activityAmount;//商品活动优惠

    @SerializedName("couponAmount")
    private int couponAmount;//优惠券

    /**
     * Double fields take fractions and become 0.0 when their key is missing.
     */
    @SerializedName("totalAmount")
    private double totalAmount;//商品总价格

    @SerializedName("vipAmount")
    private double vipAmount;//vip优惠的价钱

    @SerializedName("orderPayAmount")
    private double orderPayAmount;//订单需要支付金额

    @SerializedName("shippingFee")
    private double shippingFee;//配送费用

    public int getGoodsNumbers() {
        return goodsNumbers;
    }

    public void setGoodsNumbers(int goodsNumbers) {
        this.goodsNumbers = goodsNumbers;
    }

    @SerializedName("goodsNumbers")
    private int goodsNumbers;//商品的数量

    @SerializedName("type")
    private int type;//优惠券类型

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getCouponTips() {
        return couponTips;
    }

    public void setCouponTips(String couponTips) {
        this.couponTips = couponTips;
    }

    public int getActivityAmount() {
        return activityAmount;
    }

    public void setActivityAmount(int activityAmount) {
        this.activityAmount = activityAmount;
    }

    public int getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(int couponAmount) {
        this.couponAmount = couponAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getVipAmount() {
        return vipAmount;
    }

    public void setVipAmount(double vipAmount) {
        this.vipAmount = vipAmount;
    }

    public double getOrderPayAmount() {
        return orderPayAmount;
    }

    public void setOrderPayAmount(double orderPayAmount) {
        this.orderPayAmount = orderPayAmount;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(double shippingFee) {
        this.shippingFee = shippingFee;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Ident getDefault_idcard() {
        return default_idcard;
    }

    public void setDefault_idcard(Ident default_idcard) {
        this.default_idcard = default_idcard;
    }

    private Ident default_idcard;
}
