/*
 * Wraps the coupon array sent under the key list. getList returns null if that key is missing.
 */
package com.draleria.model;

import java.util.List;

/**
 * 优惠券列表。
 */
public class RespCoupon {

    private List<Coupon> list;

    public List<Coupon> getList() {
        return list;
    }
}
