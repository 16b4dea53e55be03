package com.draleria.model;

/**
 * 拼团：state 0 进行中，1 成功，2 失败。
 */
public class GroupBuy {

    private String goodsName;
    private String picture;
    private String price;
    private int allNum;
    private int hasNum;
    private int state;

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
