/*
 * Read-only group-buy entry. allNum and hasNum are ints, so progress can be compared directly,
 * while price stays a string.
 */
package com.draleria.model;

/**
 * 拼团：state 0 进行中，1 成功，2 失败。order_sn 是该拼团订单，joinid 是所在的团，buyid 是本次购买。
 */
public class GroupBuy {

    private String order_sn;
    private String joinid;
    private String buyid;
    private String goodsName;
    private String picture;
    private String price;
    /**
     * Group size. With hasNum 2 and allNum 3, one more buyer is needed to fill the group.
     */
    private int allNum;
    private int hasNum;
    private int state;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getJoinid() {
        return joinid;
    }

    public String getBuyid() {
        return buyid;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getPicture() {
        return picture;
    }

    public String getPrice() {
        return price;
    }

    public int getAllNum() {
        return allNum;
    }

    public int getHasNum() {
        return hasNum;
    }

    public int getState() {
        return state;
    }
}
