/*
 * Request object the caller fills with an address id, a coupon id and goods lines. None of its
 * fields carry annotations, so if it is serialized by reflection its JSON keys are the Java field
 * names themselves.
 */
package com.draleria.model;

import java.util.List;

public class ReqCrowdOrder {
    private String address_id;
    private String coupon_id;

    public List<ReqCrowdGoods> getGoods() {
        return goods;
    }

    public void setGoods(List<ReqCrowdGoods> goods) {
        this.goods = goods;
    }

    /**
     * Package-private, unlike the other fields, yet reflective serializers such as Gson still
     * write it because they read fields, not getters.
     */
    List<ReqCrowdGoods> goods;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    /**
     * One goods line in the request; static, so it can be built without an outer ReqCrowdOrder.
     */
    public static class ReqCrowdGoods {
        private int goods_number;
        private long cf_id;
        private long sku_id;

        public ReqCrowdGoods() {
        }

        /**
         * The argument order (cf_id, goods_number, sku_id) differs from the field order, so
         * callers must pass the count second, between the two long ids.
         */
        public ReqCrowdGoods(long cf_id, int goods_number, long sku_id) {
            this.cf_id = cf_id;
            this.goods_number = goods_number;
            this.sku_id = sku_id;
        }

        public int getGoods_number() {
            return goods_number;
        }

        public void setGoods_number(int goods_number) {
            this.goods_number = goods_number;
        }

        public long getCf_id() {
            return cf_id;
        }

        public void setCf_id(long cf_id) {
            this.cf_id = cf_id;
        }

        public long getSku_id() {
            return sku_id;
        }

        public void setSku_id(long sku_id) {
            this.sku_id = sku_id;
        }
    }

}
