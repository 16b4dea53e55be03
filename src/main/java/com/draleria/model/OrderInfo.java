/*
 * Holds one order as Gson reads it from JSON: each @SerializedName string is the JSON key, so a
 * Java field can be renamed freely but changing the annotation text breaks the mapping. Ids, flags
 * and some amounts arrive as strings, other amounts as floats and times as longs, while nested
 * objects and lists are filled from the same JSON object. getOrderType and isCrowdFunding parse
 * order_type into an int and fall back to a default instead of throwing. Java serialization of an
 * order also writes its nested addresses, goods and status objects, so those types must be
 * Serializable too.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderInfo implements Serializable {

    /**
     * Kept as a String, like most id and flag fields below. Gson leaves it null when the key is
     * missing, and also accepts a JSON number here, keeping its text.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("order_id")
    private String order_id;//订单号
    @SerializedName("order_sn")
    private String order_sn;
    @SerializedName("parent_id")
    private String parent_id;
    @SerializedName("is_child")
    private String is_child;
    @SerializedName("uid")
    private String uid;
    /**
     * Raw order type text that getOrderType and isCrowdFunding parse as an int, so a null or
     * non-numeric value reads as 0 and as not crowdfunding.
     */
    @SerializedName("order_type")
    private String order_type;
    @SerializedName("order_status")
    private String order_status;
    @SerializedName("shipping_type")
    private String shipping_type;
    @SerializedName("shipping_status")
    private String shipping_status;
    @SerializedName("pay_status")
    private String pay_status;
    @SerializedName("comment_status")
    private String comment_status;
    @SerializedName("shipping_fee")
    private String shipping_fee;
    @SerializedName("discount")
    private String discount;
    @SerializedName("pay_id")
    private String pay_id;
    /**
     * Text, unlike the two float amounts that follow, so it must be parsed before any arithmetic;
     * a missing key leaves null.
     */
    @SerializedName("goods_amount")
    private String goods_amount;//商品总额
    /**
     * A float keeps about seven significant digits, e.g. 123456.78 is held as 123456.78125. A JSON
     * string that is not numeric makes Gson fail the whole parse instead of keeping the text.
     */
    @SerializedName("order_amount")
    private float order_amount;//商品总额
    @SerializedName("order_price")
    private float order_price;//商品总额
    @SerializedName("pay_fee")
    private String pay_fee;
    /**
     * Times are longs: a missing key leaves 0, which cannot be told apart from an explicit 0. The
     * unit is whatever the JSON carries, since nothing in this class converts it.
     */
    @SerializedName("create_time")
    private long create_time;
    @SerializedName("receipt_time")
    private long receipt_time;
    @SerializedName("confirm_time")
    private long confirm_time;
    @SerializedName("pay_time")
    private long pay_time;
    @SerializedName("shipping_time")
    private long shipping_time;
    @SerializedName("comment_time")
    private long comment_time;
    @SerializedName("remark")
    private String remark;
    @SerializedName("is_delete")
    private String is_delete;
    @SerializedName("partner_id")
    private String partner_id;
    @SerializedName("butler_id")
    private String butler_id;
    @SerializedName("company_id")
    private String company_id;
    @SerializedName("invite_id")
    private String invite_id;
    @SerializedName("is_visable")
    private String is_visable;

    @SerializedName("status")
    private String status;
    /**
     * A missing key leaves 0.
     */
    @SerializedName("status_style")
    private int status_style;//1待支付2取消订单3拼团

    /**
     * Each list here stays null, not empty, when its key is missing, so check it before iterating.
     */
    @SerializedName("status_code")
    private List<OrderStatus> status_code;

    @SerializedName("goods_list")
    private List<GoodsInfo> goods_list;//订单商品

    /**
     * Nested object built by Gson from the same order JSON; null when the key is absent.
     */
    @SerializedName("user_address")
    private Address user_address;//收货地址
    @SerializedName("track")
    private List<OrderHandlerStatus> track;//物流信息
    @SerializedName("trackurl")
    private String trackurl;
    @SerializedName("endtime")
    private int endtime;//取消时间
    private int initEndTime;
    @SerializedName("order_type_name")
    private String order_type_name;//订单类型

    @SerializedName("is_join")
    private int is_join;//是否允许拼团0不允许1允许
    /**
     * The Java name differs from the JSON key total_num; only the annotation binds them.
     */
    @SerializedName("total_num")
    private int totalNum;
    @SerializedName("is_allow_refund")
    private int is_allow_refund;
    @SerializedName("is_on_return")
    private int is_on_return;//退货状态,0:未申请退货,1:申请退货
    /**
     * Starts at -1 so an order whose JSON lacks return_status differs from one that carries 0.
     * Gson keeps this initializer because it builds the object through the implicit no-argument
     * constructor. A JSON null also leaves -1, since Gson skips null for primitive fields.
     */
    @SerializedName("return_status")
    private int returnStatus=-1;
    @SerializedName("return_status_name")
    private String returnStatusName;

    public int getIs_on_return() {
        return is_on_return;
    }

    public void setIs_on_return(int is_on_return) {
        this.is_on_return = is_on_return;
    }

    public int getIs_allow_refund() {
        return is_allow_refund;
    }

    public void setIs_allow_refund(int is_allow_refund) {
        this.is_allow_refund = is_allow_refund;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getIs_join() {
        return is_join;
    }

    public void setIs_join(int is_join) {
        this.is_join = is_join;
    }

    public String getOrder_type_name() {
        return order_type_name;
    }

    public void setOrder_type_name(String order_type_name) {
        this.order_type_name = order_type_name;
    }

    public int getInitEndTime() {
        return initEndTime;
    }

    public void setInitEndTime(int initEndTime) {
        this.initEndTime = initEndTime;
    }

    public int getEndtime() {
        return endtime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public String getTrackurl() {
        return trackurl;
    }

    public void setTrackurl(String trackurl) {
        this.trackurl = trackurl;
    }

    public float getOrder_price() {
        return order_price;
    }

    public void setOrder_price(float order_price) {
        this.order_price = order_price;
    }

    public Address getUser_address() {
        return user_address;
    }

    public void setUser_address(Address user_address) {
        this.user_address = user_address;
    }

    public List<OrderHandlerStatus> getTrack() {
        return track;
    }

    public void setTrack(List<OrderHandlerStatus> track) {
        this.track = track;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getIs_child() {
        return is_child;
    }

    public void setIs_child(String is_child) {
        this.is_child = is_child;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrder_type() {
        return order_type;
    }

    /**
     * Parses order_type as a plain decimal int, e.g. "8" gives 8. A null, blank, spaced (" 8"),
     * non-numeric or out-of-range value throws inside the try and gives 0.
     */
    public int getOrderType(){
        int type = 0;
        try {
            type = Integer.parseInt(order_type);
        }catch (Exception ignored){}
        return type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getShipping_type() {
        return shipping_type;
    }

    public void setShipping_type(String shipping_type) {
        this.shipping_type = shipping_type;
    }

    public String getShipping_status() {
        return shipping_status;
    }

    public void setShipping_status(String shipping_status) {
        this.shipping_status = shipping_status;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getComment_status() {
        return comment_status;
    }

    public void setComment_status(String comment_status) {
        this.comment_status = comment_status;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPay_id() {
        return pay_id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public String getGoods_amount() {
        return goods_amount;
    }

    public void setGoods_amount(String goods_amount) {
        this.goods_amount = goods_amount;
    }

    public float getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(float order_amount) {
        this.order_amount = order_amount;
    }

    public String getPay_fee() {
        return pay_fee;
    }

    public void setPay_fee(String pay_fee) {
        this.pay_fee = pay_fee;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getReceipt_time() {
        return receipt_time;
    }

    public void setReceipt_time(long receipt_time) {
        this.receipt_time = receipt_time;
    }

    public long getConfirm_time() {
        return confirm_time;
    }

    public void setConfirm_time(long confirm_time) {
        this.confirm_time = confirm_time;
    }

    public long getPay_time() {
        return pay_time;
    }

    public void setPay_time(long pay_time) {
        this.pay_time = pay_time;
    }

    public long getShipping_time() {
        return shipping_time;
    }

    public void setShipping_time(long shipping_time) {
        this.shipping_time = shipping_time;
    }

    public long getComment_time() {
        return comment_time;
    }

    public void setComment_time(long comment_time) {
        this.comment_time = comment_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public String getButler_id() {
        return butler_id;
    }

    public void setButler_id(String butler_id) {
        this.butler_id = butler_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getInvite_id() {
        return invite_id;
    }

    public void setInvite_id(String invite_id) {
        this.invite_id = invite_id;
    }

    public String getIs_visable() {
        return is_visable;
    }

    public void setIs_visable(String is_visable) {
        this.is_visable = is_visable;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatus_style() {
        return status_style;
    }

    public void setStatus_style(int status_style) {
        this.status_style = status_style;
    }

    public List<OrderStatus> getStatus_code() {
        return status_code;
    }

    public void setStatus_code(List<OrderStatus> status_code) {
        this.status_code = status_code;
    }

    public List<GoodsInfo> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<GoodsInfo> goods_list) {
        // Stores the caller's list itself, as the other list setters do, so later changes to that
        // list show through this order.
        this.goods_list = goods_list;
    }

    /**
     * Uses the same parse as getOrderType, so unreadable text gives false. Leading zeros still
     * count: "08" parses to 8 and gives true.
     */
    public boolean isCrowdFunding(){
        boolean flag = false;
        try {
           //订单类型8为众筹订单
           if (Integer.parseInt(order_type)==8){
               flag = true;
           }
        }catch (Exception ignored){}
        return flag;
    }

    public String getJoinid() {
        return joinid;
    }

    public void setJoinid(String joinid) {
        this.joinid = joinid;
    }

    /**
     * Declared after its accessors; Gson matches fields by key, so their position in the class
     * does not matter.
     */
    @SerializedName("joinid")
    private String joinid;

    public String getBuyid() {
        return buyid;
    }

    public void setBuyid(String buyid) {
        this.buyid = buyid;
    }

    @SerializedName("buyid")
    private String buyid;

    public int getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(int returnStatus) {
        this.returnStatus = returnStatus;
    }

    public String getReturnStatusName() {
        return returnStatusName;
    }

    public void setReturnStatusName(String returnStatusName) {
        this.returnStatusName = returnStatusName;
    }
}
