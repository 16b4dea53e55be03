/*
 * Holds one coupon record as Gson maps it from JSON, with every value kept as a String, including
 * ids, times and amounts. Three helpers turn the status text into UI output: a localized label, a
 * button caption and an int code. They parse status on each call, so a setStatus change shows up
 * at once. An unparsable or null status gives an empty label or caption and -1 as the code. The
 * class is Serializable, so all its fields must stay serializable.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;
import com.draleria.App;
import com.draleria.R;

import java.io.Serializable;

/**
 * Labels come through App.getAppContext(), so the label helpers need the application context to
 * exist when they are called.
 */
public class Coupon implements Serializable {


    /**
     * Ids stay text: a JSON number arrives as its string form, so callers compare or parse them
     * themselves.
     */
    @SerializedName("coupon_id")
    private String coupon_id;
    @SerializedName("discount_id")
    private String discount_id;
    @SerializedName("uid")
    private String uid;
    @SerializedName("code_sn")
    private String code_sn;
    @SerializedName("get_type")
    private String get_type;
    @SerializedName("get_time")
    private String get_time;
    @SerializedName("use_time")
    private String use_time;
    @SerializedName("create_time")
    private String create_time;
    @SerializedName("worth")
    private String worth;
    /**
     * status is the only field the helpers below read; they expect its text to parse as an int,
     * with 0 and 2 treated specially.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("start_time")
    private String start_time;
    @SerializedName("end_time")
    private String end_time;
    @SerializedName("act_range")
    private String act_range;
    /**
     * The key is spelled rang_type, unlike act_range; it must match the payload as sent.
     */
    @SerializedName("rang_type")
    private String rang_type;
    @SerializedName("act_range_ext")
    private String act_range_ext;
    @SerializedName("conditions")
    private String conditions;
    @SerializedName("total")
    private String total;
    @SerializedName("channel_id")
    private String channel_id;
    @SerializedName("is_enabled")
    private String is_enabled;
    @SerializedName("desc")
    private String desc;
    @SerializedName("instr")
    private String instr;
    @SerializedName("code")
    private String code;
    @SerializedName("export_num")
    private String export_num;
    @SerializedName("is_generated")
    private String is_generated;
    @SerializedName("user_get_num")
    private String user_get_num;
    /**
     * time_text is taken as sent and is not derived from start_time or end_time here.
     */
    @SerializedName("time_text")
    private String time_text;

    /**
     * Maps status to a localized label: "0" gives coupon_unuse, "2" gives coupon_use, and any
     * other number, such as "1" or "-3", gives coupon_expired. A null or non-numeric status, or
     * any failure getting the string, is swallowed and yields the empty string.
     */
    public String getStatusString() {
        String re = "";
        try {
            int id = Integer.parseInt(status);
            if (id == 0) re = App.getAppContext().getString(R.string.coupon_unuse);
            else if (id == 2) re = App.getAppContext().getString(R.string.coupon_use);
            else re = App.getAppContext().getString(R.string.coupon_expired);
        } catch (Exception e) {

        }
        return re;
    }
    /**
     * Uses the same mapping as getStatusString except for status 0, which returns a fixed literal
     * instead of a resource, so that caption does not follow the device language. Parse failures
     * again return the empty string.
     */
    public String getUseButtonString() {
        String re = "";
        try {
            int id = Integer.parseInt(status);
            if (id == 0) re = "立即使用";
            else if (id == 2) re = App.getAppContext().getString(R.string.coupon_use);
            else re = App.getAppContext().getString(R.string.coupon_expired);
        } catch (Exception e) {

        }
        return re;
    }

    /**
     * Returns the parsed status, or -1 when status is null or not an integer; for example "2"
     * gives 2 and "x" gives -1.
     */
    public int getStatusInt() {
        int re = -1;
        try {
            re = Integer.parseInt(status);
        } catch (Exception e) {
        }
        return re;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getDiscount_id() {
        return discount_id;
    }

    public void setDiscount_id(String discount_id) {
        this.discount_id = discount_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCode_sn() {
        return code_sn;
    }

    public void setCode_sn(String code_sn) {
        this.code_sn = code_sn;
    }

    public String getGet_type() {
        return get_type;
    }

    public void setGet_type(String get_type) {
        this.get_type = get_type;
    }

    public String getGet_time() {
        return get_time;
    }

    public void setGet_time(String get_time) {
        this.get_time = get_time;
    }

    public String getUse_time() {
        return use_time;
    }

    public void setUse_time(String use_time) {
        this.use_time = use_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getWorth() {
        return worth;
    }

    public void setWorth(String worth) {
        this.worth = worth;
    }

    /**
     * Raw text of status; the helper methods above are the parsed views of it.
     */
    public String getStatus() {
        return status;
    }

    /**
     * No checking happens here; an invalid value only surfaces later as an empty label or -1.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * Times are strings as received; nothing in this class parses or compares them.
     */
    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAct_range() {
        return act_range;
    }

    public void setAct_range(String act_range) {
        this.act_range = act_range;
    }

    public String getRang_type() {
        return rang_type;
    }

    public void setRang_type(String rang_type) {
        this.rang_type = rang_type;
    }

    public String getAct_range_ext() {
        return act_range_ext;
    }

    public void setAct_range_ext(String act_range_ext) {
        this.act_range_ext = act_range_ext;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * is_enabled and is_generated are text, not booleans, so callers must compare the exact value
     * sent.
     */
    public String getIs_enabled() {
        return is_enabled;
    }

    public void setIs_enabled(String is_enabled) {
        this.is_enabled = is_enabled;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInstr() {
        return instr;
    }

    public void setInstr(String instr) {
        this.instr = instr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExport_num() {
        return export_num;
    }

    public void setExport_num(String export_num) {
        this.export_num = export_num;
    }

    public String getIs_generated() {
        return is_generated;
    }

    public void setIs_generated(String is_generated) {
        this.is_generated = is_generated;
    }

    public String getUser_get_num() {
        return user_get_num;
    }

    public void setUser_get_num(String user_get_num) {
        this.user_get_num = user_get_num;
    }

    public String getTime_text() {
        return time_text;
    }

    public void setTime_text(String time_text) {
        this.time_text = time_text;
    }
}
