/*
 * Order form assembled through setters and serialized whole: goods lines, address, coupon, group
 * join, type, time, per-group remarks and card id. There are no getters, so the JSON serializer is
 * the only reader. Fields left unset stay null, and Gson omits null fields by default.
 */
package com.draleria.model;

import java.util.List;

/**
 * 下单/确认订单的表单，以 JSON 放进 orderForm 提交
 */
public class ReqOrder {

    private List<ReqGoods> goods;
    private String address_id;
    private String coupon_id;
    private String joinid;
    private String type;
    private String gettime;
    /**
     * One Remarklist per goods group, matched to RespCart groups by rtype.
     */
    private List<Remarklist> remarklist;
    private String card_id;

    public void setGoods(List<ReqGoods> goods) {
        this.goods = goods;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setJoinid(String joinid) {
        this.joinid = joinid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGettime(String gettime) {
        this.gettime = gettime;
    }

    public void setRemarklist(List<Remarklist> remarklist) {
        this.remarklist = remarklist;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    /**
     * One goods line. goods_id and sku_id are longs and goods_number is the quantity. If a setter
     * is skipped, the field stays 0 and 0 is sent.
     */
    public static class ReqGoods {

        private long goods_id;
        private long sku_id;
        private int goods_number;

        public void setGoods_id(long goods_id) {
            this.goods_id = goods_id;
        }

        public void setSku_id(long sku_id) {
            this.sku_id = sku_id;
        }

        public void setGoods_number(int goods_number) {
            this.goods_number = goods_number;
        }
    }
}
