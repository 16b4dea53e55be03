/*
 * Holds one crowdfunding entry as Gson maps it from JSON: cf_id and sku_id are long, cf_num is
 * int, and every other value, amounts and times included, stays a String. It has no logic beyond
 * plain getters and setters, so any parsing, formatting or status mapping happens in its callers.
 * Being Serializable, it can be written out and restored whole, so new fields must also be
 * serializable.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CrowdFund implements Serializable {

    /**
     * A missing cf_id key leaves 0, which cannot be told apart from a real id of 0; a non-numeric
     * value makes the Gson parse fail.
     */
    @SerializedName("cf_id")
    private long cf_id;
    @SerializedName("cf_name")
    private String cf_name;
    /**
     * sku_id is a long here, unlike the String fields around it, so it compares by value.
     */
    @SerializedName("sku_id")
    private long sku_id;
    @SerializedName("category")
    private String category;
    @SerializedName("product")
    private String product;
    /**
     * pic02 and pic are separate keys, each taken as sent; neither falls back to the other.
     */
    @SerializedName("pic02")
    private String pic02;
    @SerializedName("pic")
    private String pic;
    @SerializedName("cf_ret")
    private String cf_ret;
    /**
     * cf_money, cf_moneyed and zc_money are text; any sum or ratio needs parsing first, and a
     * blank value would make that parse throw.
     */
    @SerializedName("cf_money")
    private String cf_money;
    @SerializedName("cf_days")
    private String cf_days;
    @SerializedName("cf_detail")
    private String cf_detail;
    /**
     * cf_num is an int while cf_virtual_num is a String, so the two counts need different handling
     * before they can be combined.
     */
    @SerializedName("cf_num")
    private int cf_num;
    @SerializedName("cf_virtual_num")
    private String cf_virtual_num;
    @SerializedName("cf_moneyed")
    private String cf_moneyed;
    @SerializedName("cf_back_id")
    private String cf_back_id;
    /**
     * cf_status and cf_type are raw codes; this class defines no mapping for their values.
     */
    @SerializedName("cf_status")
    private String cf_status;
    @SerializedName("cf_reason")
    private String cf_reason;
    @SerializedName("cf_type")
    private String cf_type;
    @SerializedName("cf_time")
    private String cf_time;
    @SerializedName("cf_check_time")
    private String cf_check_time;
    /**
     * is_delete is text, not a boolean, so callers test the exact value sent.
     */
    @SerializedName("is_delete")
    private String is_delete;
    @SerializedName("delivery")
    private String delivery;
    @SerializedName("zc_money")
    private String zc_money;

    /**
     * back_title, back_content, limit_people and back_time sit beside the cf_ keys in the same
     * JSON object and are read from it directly.
     */
    @SerializedName("back_title")
    private String back_title;
    @SerializedName("back_content")
    private String back_content;
    @SerializedName("limit_people")
    private String limit_people;
    @SerializedName("back_time")
    private String back_time;

    /**
     * Plain accessors follow; none of them copies, checks or converts its value.
     */
    public long getCf_id() {
        return cf_id;
    }

    public void setCf_id(long cf_id) {
        this.cf_id = cf_id;
    }

    public String getCf_name() {
        return cf_name;
    }

    public void setCf_name(String cf_name) {
        this.cf_name = cf_name;
    }

    public long getSku_id() {
        return sku_id;
    }

    public void setSku_id(long sku_id) {
        this.sku_id = sku_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getPic02() {
        return pic02;
    }

    public void setPic02(String pic02) {
        this.pic02 = pic02;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCf_ret() {
        return cf_ret;
    }

    public void setCf_ret(String cf_ret) {
        this.cf_ret = cf_ret;
    }

    public String getCf_money() {
        return cf_money;
    }

    public void setCf_money(String cf_money) {
        this.cf_money = cf_money;
    }

    public String getCf_days() {
        return cf_days;
    }

    public void setCf_days(String cf_days) {
        this.cf_days = cf_days;
    }

    public String getCf_detail() {
        return cf_detail;
    }

    public void setCf_detail(String cf_detail) {
        this.cf_detail = cf_detail;
    }

    /**
     * Returns 0 when cf_num was absent from the JSON.
     */
    public int getCf_num() {
        return cf_num;
    }

    public void setCf_num(int cf_num) {
        this.cf_num = cf_num;
    }

    public String getCf_virtual_num() {
        return cf_virtual_num;
    }

    public void setCf_virtual_num(String cf_virtual_num) {
        this.cf_virtual_num = cf_virtual_num;
    }

    public String getCf_moneyed() {
        return cf_moneyed;
    }

    public void setCf_moneyed(String cf_moneyed) {
        this.cf_moneyed = cf_moneyed;
    }

    public String getCf_back_id() {
        return cf_back_id;
    }

    public void setCf_back_id(String cf_back_id) {
        this.cf_back_id = cf_back_id;
    }

    /**
     * Returns the raw status text, which is null when the key was missing.
     */
    public String getCf_status() {
        return cf_status;
    }

    public void setCf_status(String cf_status) {
        this.cf_status = cf_status;
    }

    public String getCf_reason() {
        return cf_reason;
    }

    public void setCf_reason(String cf_reason) {
        this.cf_reason = cf_reason;
    }

    public String getCf_type() {
        return cf_type;
    }

    public void setCf_type(String cf_type) {
        this.cf_type = cf_type;
    }

    public String getCf_time() {
        return cf_time;
    }

    public void setCf_time(String cf_time) {
        this.cf_time = cf_time;
    }

    public String getCf_check_time() {
        return cf_check_time;
    }

    public void setCf_check_time(String cf_check_time) {
        this.cf_check_time = cf_check_time;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    /**
     * zc_money is independent of cf_money; this class derives neither from the other.
     */
    public String getZc_money() {
        return zc_money;
    }

    public void setZc_money(String zc_money) {
        this.zc_money = zc_money;
    }

    public String getBack_title() {
        return back_title;
    }

    public void setBack_title(String back_title) {
        this.back_title = back_title;
    }

    public String getBack_content() {
        return back_content;
    }

    public void setBack_content(String back_content) {
        this.back_content = back_content;
    }

    public String getLimit_people() {
        return limit_people;
    }

    public void setLimit_people(String limit_people) {
        this.limit_people = limit_people;
    }

    public String getBack_time() {
        return back_time;
    }

    /**
     * The setter only stores the value; nothing here ties back_time to cf_time or cf_days.
     */
    public void setBack_time(String back_time) {
        this.back_time = back_time;
    }
}
