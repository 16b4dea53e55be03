/*
 * Request body for goods reviews, built through setters and then serialized to JSON. Each Data
 * holds one item's id, text and level. Unset numbers go out as 0, and Gson leaves null fields out
 * by default.
 */
package com.draleria.model;

import java.util.List;

/**
 * 商品评价请求：user-order/goodsComment 的 data 字段，Gson 序列化为
 * {"data":[{"goods_id":long,"content":str,"level":int}],"order_num":订单号}。
 */
public class ReqEval {

    private List<Data> data;
    private String order_num;

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    /**
     * One entry per reviewed item. level stays 0 unless setLevel runs.
     */
    public static class Data {
        private long goods_id;
        private String content;
        private int level;

        public void setGoods_id(long goods_id) {
            this.goods_id = goods_id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
